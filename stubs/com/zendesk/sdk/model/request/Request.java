// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.request.Request (not served by Maven
// Central): a support request as the help desk lists it.
package com.zendesk.sdk.model.request;

import java.util.Date;

public class Request {
    private String id;
    private String subject;
    private String status;
    private Date publicUpdatedAt;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getStatus() {
        return status;
    }

    public Date getPublicUpdatedAt() {
        return publicUpdatedAt;
    }
}
