// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.support.ViewArticleActivity (not served by Maven
// Central): the SDK's article screen. No help center can be reached, so startActivity only logs.
package com.zendesk.sdk.support;

import android.content.Context;
import android.util.Log;

import com.zendesk.sdk.model.helpcenter.Article;

public class ViewArticleActivity {

    public static void startActivity(Context context, Article article, boolean contactUsButtonVisible,
                                     Object contactConfiguration, boolean articleVotingEnabled) {
        Log.w("Zendesk", "Article can't be shown: Zendesk help center is not available");
    }
}
