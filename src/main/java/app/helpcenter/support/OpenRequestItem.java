package app.helpcenter.support;

import zendesk.support.Request;
import zendesk.support.RequestStatus;

public class OpenRequestItem {
    public Request request;
    public boolean pending;

    public OpenRequestItem(Request r, boolean p) {
        this.request = r;
        this.pending = p;
    }

    /**
     * True only for pending items whose status is not Closed, so Solved still shows. A null status
     * throws here.
     */
    public boolean isUpdateVisible() {
        if (pending && !request.getStatus().equals(zendesk.support.RequestStatus.Closed)) {
            return true;
        }
        return false;
    }
}
