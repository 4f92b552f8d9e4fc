// Stand-in for the Zendesk Support SDK's zendesk.support.Comment (not served by Maven Central).
package zendesk.support;

public class Comment {
    private Long authorId;

    public Long getAuthorId() {
        return authorId;
    }
}
