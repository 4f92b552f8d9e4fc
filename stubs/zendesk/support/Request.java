// Stand-in for the Zendesk Support SDK's zendesk.support.Request (not served by Maven Central): a
// support request as the help desk lists it.
package zendesk.support;

import java.util.Date;

public class Request {
    private String id;
    private Long requesterId;
    private String subject;
    private RequestStatus status;
    private Date publicUpdatedAt;
    private Integer commentCount;
    private Comment lastComment;

    public String getId() {
        return id;
    }

    public Long getRequesterId() {
        return requesterId;
    }

    public String getSubject() {
        return subject;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public Date getPublicUpdatedAt() {
        return publicUpdatedAt;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Comment getLastComment() {
        return lastComment;
    }
}
