/*
 * Mutable state shared by ContextualIssuesCallback and its click handlers: the view, the issue
 * loader, the token service passed on to HelpCenterNavigator, the issue picked from the tree and
 * an optional transaction.
 */
package helpcenter.issues.contextual;

import app.helpcenter.model.TicketSummary;
import app.support.ticket.ZendeskTokenLoader;
import app.tree.TreeCallbacks;
import app.tree.TreeItem;

public class ContextualIssuesState
{
    public final ZendeskTokenLoader reportService;
    public ContextualIssuesView view;
    public TreeCallbacks issueLoader;
    public TreeItem selectedIssue;
    public TicketSummary transaction;

    public ContextualIssuesState( ContextualIssuesView view, TreeCallbacks issueLoader, ZendeskTokenLoader reportService )
    {
        this.view = view;
        this.issueLoader = issueLoader;
        this.reportService = reportService;
    }
}
