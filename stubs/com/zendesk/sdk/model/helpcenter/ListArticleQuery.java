// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.helpcenter.ListArticleQuery (not served by Maven Central).
package com.zendesk.sdk.model.helpcenter;

public class ListArticleQuery {
    private String labelNames;

    public void setLabelNames(String labelNames) {
        this.labelNames = labelNames;
    }
}
