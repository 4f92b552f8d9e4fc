// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.helpcenter.SearchArticle (not served by
// Maven Central): an article found in the help center.
package com.zendesk.sdk.model.helpcenter;

public class SearchArticle {
    private Article article;

    public Article getArticle() {
        return article;
    }
}
