// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.network.HelpCenterProvider (not served by Maven
// Central): no help center can be reached, so each call answers onError on the main thread.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.helpcenter.ListArticleQuery;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class HelpCenterProvider {

    public void listArticles(ListArticleQuery query, ZendeskCallback<List<SearchArticle>> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }
}
