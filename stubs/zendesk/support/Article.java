// Stand-in for the Zendesk Support SDK's zendesk.support.Article (not served by Maven Central): a help
// center article.
package zendesk.support;

import java.util.Date;
import java.util.List;

public class Article {
    private Long id;
    private String title;
    private String body;
    private Date createdAt;
    private User author;
    private List<String> labelNames;
    private int upvoteCount;
    private int downvoteCount;
    private String locale;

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

    public User getAuthor() {
        return author;
    }

    public List<String> getLabelNames() {
        return labelNames;
    }

    public int getUpvoteCount() {
        return upvoteCount;
    }

    public int getDownvoteCount() {
        return downvoteCount;
    }

    public String getLocale() {
        return locale;
    }
}
