// Stand-in for the Zendesk Support SDK's zendesk.support.Article (not served by Maven Central): a help
// center article as the help desk sends it; its author is looked up among the users sent with it, and
// its up and down votes are worked out from the vote sum and count, as the SDK does.
package zendesk.support;

import java.util.Date;
import java.util.List;

public class Article {
    private Long id;
    private String title;
    private String body;
    private Date createdAt;
    private Long authorId;
    private List<String> labelNames;
    private int voteSum;
    private int voteCount;
    private String locale;
    transient User author;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    Long getAuthorId() {
        return authorId;
    }

    public User getAuthor() {
        return author;
    }

    public List<String> getLabelNames() {
        return labelNames;
    }

    public int getUpvoteCount() {
        return (voteCount + voteSum) / 2;
    }

    public int getDownvoteCount() {
        return (voteCount - voteSum) / 2;
    }

    public String getLocale() {
        return locale;
    }
}
