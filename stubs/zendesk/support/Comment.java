// Stand-in for the Zendesk Support SDK's zendesk.support.Comment (not served by Maven Central): one
// comment of a request, as the help desk sends it.
package zendesk.support;

import java.util.Date;

public class Comment {
    private Long id;
    private Long authorId;
    private String body;
    private Date createdAt;

    public Long getAuthorId() {
        return authorId;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
