// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.helpcenter.Article (not served by Maven
// Central): a help center article.
package com.zendesk.sdk.model.helpcenter;

public class Article {
    private String title;

    public String getTitle() {
        return title;
    }
}
