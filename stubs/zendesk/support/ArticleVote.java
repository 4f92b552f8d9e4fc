// Stand-in for the Zendesk Support SDK's zendesk.support.ArticleVote (not served by Maven Central): the
// user's vote on an article, +1 (helpful) or -1.
package zendesk.support;

public class ArticleVote {
    private String id;
    private Long itemId;
    private int value;

    public Long getItemId() {
        return itemId;
    }

    public int getValue() {
        return value;
    }
}
