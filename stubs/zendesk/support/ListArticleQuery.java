// Stand-in for the Zendesk Support SDK's zendesk.support.ListArticleQuery (not served by Maven Central):
// which articles to list, by comma-separated label names.
package zendesk.support;

public class ListArticleQuery {
    String labelNames;

    public void setLabelNames(String labelNames) {
        this.labelNames = labelNames;
    }
}
