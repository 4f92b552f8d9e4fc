package com.braletix.coinsapp.zendesk;

import android.app.Activity;

import com.braletix.asia.coinslibrary.zendesk.ZendeskContext;
import com.braletix.coinsapp.MainApplication;

import app.helpcenter.model.TicketSummary;
import app.support.ticket.TicketFieldsRepository;
import app.support.ticket.ZendeskTokenLoader;
import helpcenter.issues.contextual.ContextualIssuesCallback;
import helpcenter.issues.contextual.ContextualIssuesState;

/**
 * Sets up the help panel of the older receipt screens: it holds the transaction the help is about,
 * and setTopic loads the issue tree and lists the issues of that topic in the panel, as the newer
 * screens do with ContextualIssuesState and ContextualIssuesCallback.
 */
public class ZendeskHelpConfig {

    public final ZendeskHelpView view;

    public final ZendeskContext context;

    /**
     * The transaction a reported issue is about; null reports the issue without one.
     */
    public TransactionDetails transactionDetails;

    public ZendeskHelpConfig(ZendeskHelpView view, ZendeskContext context) {
        this.view = view;
        this.context = context;
    }

    public void setTopic(String topic) {
        Activity activity = context.getActivity();
        MainApplication app = (MainApplication) activity.getApplication();
        ContextualIssuesState state = new ContextualIssuesState(view, new TicketFieldsRepository(activity),
                new ZendeskTokenLoader(app.getAppModule().getConfigService()));
        state.transaction = toSummary(transactionDetails);
        view.setLoading(true);
        ((TicketFieldsRepository) state.issueLoader).loadTree(new ContextualIssuesCallback(state, topic, activity));
    }

    public static TicketSummary toSummary(TransactionDetails details) {
        if (details == null) {
            return null;
        }
        TicketSummary summary = new TicketSummary();
        summary.requestId = details.getShortHash();
        summary.subject = details.amount;
        summary.authorName = details.type;
        summary.updatedAt = details.date;
        return summary;
    }
}
