// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.network.RequestProvider (not served by Maven
// Central): no help desk can be reached, so each call answers onError on the main thread.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class RequestProvider {

    public void getRequests(String status, ZendeskCallback<List<Request>> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }

    public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }
}
