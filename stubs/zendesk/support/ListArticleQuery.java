// Stand-in for the Zendesk Support SDK's zendesk.support.ListArticleQuery (not served by Maven Central).
package zendesk.support;

public class ListArticleQuery {
    private String labelNames;

    public void setLabelNames(String labelNames) {
        this.labelNames = labelNames;
    }
}
