// Stand-in for the Zendesk Support SDK's zendesk.support.RequestProvider (not served by Maven Central):
// the signed-in user's requests on the help desk (the stand-in server's, see HelpDeskConnection): a new
// request is stored there as a ticket, its description as the first comment, and the user's requests
// are listed by status.
package zendesk.support;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zendesk.service.ZendeskCallback;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zendesk.core.HelpDeskConnection;

public class RequestProvider {

    /** status: a comma-separated list of statuses, in any case (for example "new,open,pending"). */
    public void getRequests(String status, ZendeskCallback<List<Request>> callback) {
        HelpDeskConnection.call("GET", "api/mobile/requests?status=" + java.net.URLEncoder.encode(status, java.nio.charset.StandardCharsets.UTF_8), null,
                new HelpDeskConnection.Reader<List<Request>>() {
                    @Override
                    public List<Request> read(JsonObject json) {
                        return HelpDeskConnection.GSON.fromJson(json.get("requests"), new TypeToken<List<Request>>() { }.getType());
                    }
                }, callback);
    }

    public void createRequest(CreateRequest request, ZendeskCallback<Request> callback) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("body", request.description);
        comment.put("uploads", request.attachments);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("subject", request.subject);
        fields.put("comment", comment);
        fields.put("tags", request.tags);
        fields.put("custom_fields", request.customFields);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("request", fields);
        HelpDeskConnection.call("POST", "api/mobile/requests", body, new HelpDeskConnection.Reader<Request>() {
            @Override
            public Request read(JsonObject json) {
                return HelpDeskConnection.GSON.fromJson(json.get("request"), Request.class);
            }
        }, callback);
    }
}
