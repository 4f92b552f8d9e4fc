// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.request.CreateRequest (not served by Maven
// Central): the fields of a new support request.
package com.zendesk.sdk.model.request;

import java.util.List;

public class CreateRequest {
    private String subject;
    private String email;
    private String description;
    private List<String> tags;
    private List<CustomField> customFields;
    private List<String> attachments;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
