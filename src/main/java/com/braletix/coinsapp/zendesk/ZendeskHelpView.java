package com.braletix.coinsapp.zendesk;

import android.content.Context;

import helpcenter.issues.contextual.ContextualIssuesView;

/**
 * The contextual help panel that the older receipt screens append to their container. It is the
 * light-themed contextual issues view; ZendeskHelpConfig fills it with the issues of its topic.
 */
public class ZendeskHelpView extends ContextualIssuesView {

    public ZendeskHelpView(Context context) {
        super(context, false);
    }
}
