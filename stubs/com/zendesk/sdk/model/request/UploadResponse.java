// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.request.UploadResponse (not served by Maven Central).
package com.zendesk.sdk.model.request;

public class UploadResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
