// Stand-in for the Zendesk Support SDK's zendesk.support.SearchArticle (not served by Maven Central):
// an article found in the help center.
package zendesk.support;

public class SearchArticle {
    private final Article article;

    SearchArticle(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }
}
