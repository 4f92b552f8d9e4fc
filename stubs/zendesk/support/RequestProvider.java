// Stand-in for the Zendesk Support SDK's zendesk.support.RequestProvider (not served by Maven Central):
// no help desk can be reached, so each call answers onError on the main thread.
package zendesk.support;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class RequestProvider {

    public void getRequests(String status, ZendeskCallback<List<Request>> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }

    public void createRequest(CreateRequest request, ZendeskCallback<Request> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }
}
