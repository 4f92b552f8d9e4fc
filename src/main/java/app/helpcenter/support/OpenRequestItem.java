/*
 * Pairs a support request with a pending flag. The update marker shows only when the item is
 * pending and the request's status is not Closed.
 */
package app.helpcenter.support;

import zendesk.support.Request;
import zendesk.support.RequestStatus;

public class OpenRequestItem {
    public Request request;
    public boolean pending;

    public OpenRequestItem(Request request, boolean pending) {
        this.request = request;
        this.pending = pending;
    }

    public boolean isUpdateVisible() {
        if (pending && !request.getStatus().equals(RequestStatus.Closed)) {
            return true;
        }
        return false;
    }
}
