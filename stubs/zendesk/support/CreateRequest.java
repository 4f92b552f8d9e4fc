// Stand-in for the Zendesk Support SDK's zendesk.support.CreateRequest (not served by Maven Central):
// the fields of a new support request.
package zendesk.support;

import java.util.List;

public class CreateRequest {
    String subject;
    String description;
    List<String> tags;
    List<CustomField> customFields;
    List<String> attachments;

    public void setSubject(String subject) {
        this.subject = subject;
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
