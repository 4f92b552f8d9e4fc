// Stand-in for the Zendesk Support SDK's zendesk.support.UploadProvider (not served by Maven Central):
// uploads a file to the help desk (the stand-in server's, see HelpDeskConnection) for a request to
// attach by its token, and deletes an upload that no request took.
package zendesk.support;

import com.google.gson.JsonObject;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import zendesk.core.HelpDeskConnection;

public class UploadProvider {

    public void uploadAttachment(String fileName, File file, String mimeType, ZendeskCallback<UploadResponse> callback) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            callback.onError(new ErrorResponseAdapter("Can't read " + fileName + ": " + e.getMessage()));
            return;
        }
        HelpDeskConnection.send("POST", "api/mobile/uploads?filename=" + java.net.URLEncoder.encode(fileName, java.nio.charset.StandardCharsets.UTF_8),
                bytes, mimeType == null ? "application/octet-stream" : mimeType, new HelpDeskConnection.Reader<UploadResponse>() {
                    @Override
                    public UploadResponse read(JsonObject json) {
                        return HelpDeskConnection.GSON.fromJson(json.get("upload"), UploadResponse.class);
                    }
                }, callback);
    }

    public void deleteAttachment(String token, ZendeskCallback<Void> callback) {
        HelpDeskConnection.call("DELETE", "api/mobile/uploads/" + token, null, new HelpDeskConnection.Reader<Void>() {
            @Override
            public Void read(JsonObject json) {
                return null;
            }
        }, callback);
    }
}
