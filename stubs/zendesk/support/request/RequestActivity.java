// Stand-in for the Zendesk Support SDK's zendesk.support.request.RequestActivity (not served by Maven
// Central): the SDK's conversation screen for one request. No help desk can be reached, so show() only
// logs that the screen is not available.
package zendesk.support.request;

import android.content.Context;
import android.util.Log;

public class RequestActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String requestId;
        private String requestSubject;

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder withRequestSubject(String requestSubject) {
            this.requestSubject = requestSubject;
            return this;
        }

        public void show(Context context) {
            Log.w("Zendesk", "Request " + requestId + " can't be shown: Zendesk help desk is not available");
        }
    }
}
