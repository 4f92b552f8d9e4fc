// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.network.UploadProvider (not served by Maven
// Central): no help desk can be reached, so each call answers onError on the main thread.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.io.File;

public class UploadProvider {

    public void uploadAttachment(String fileName, File file, String mimeType, ZendeskCallback<UploadResponse> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }

    public void deleteAttachment(String token, ZendeskCallback<Void> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }
}
