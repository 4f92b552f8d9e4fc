// Stand-in for the Zendesk Support SDK's zendesk.support.RequestUpdates (not served by Maven Central):
// request id to number of updates.
package zendesk.support;

import java.util.Map;

public class RequestUpdates {
    private final Map<String, Integer> requestUpdates;

    public RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }

    public int totalUpdates() {
        return requestUpdates.size();
    }
}
