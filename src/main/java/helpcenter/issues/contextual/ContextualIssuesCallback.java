/*
 * Reacts to the loaded issue tree by finding the top-level item whose key equals issueName,
 * storing it in the shared ContextualIssuesState and showing at most five of its children as
 * tappable rows in the state's view. It then installs one click listener on that view. The
 * unlisted button opens the report screen directly, with the state's transaction when one is set.
 * Tapping a row first queries Help Center articles labelled with the selected item's value and
 * hands the result to ArticleSearchCallback, or sends the issue straight through
 * HelpCenterNavigator when no provider is available.
 */
package helpcenter.issues.contextual;

import android.app.Activity;
import android.app.ProgressDialog;

import app.helpcenter.model.TicketSummary;
import app.helpcenter.navigation.ArticleSearchCallback;
import app.helpcenter.navigation.HelpCenterNavigator;
import app.tree.TreeCallbacks;
import app.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.HelpCenterProvider;
import zendesk.support.ListArticleQuery;
import zendesk.support.Support;

public class ContextualIssuesCallback implements TreeCallbacks.TreeEventListener
{
    public final ContextualIssuesState state;
    public final String issueName;
    public final Activity activity;

    public ContextualIssuesCallback( ContextualIssuesState state, String issueName, Activity activity )
    {
        this.state = state;
        this.issueName = issueName;
        this.activity = activity;
    }

    @Override
    public void onChildrenChanged( List<TreeItem> items )
    {
        state.view.setLoading( false );
        // Children past the first five are dropped; the unlisted-button check below repeats this
        // number as a literal, so both must change together.
        int fiveIssues = 5;
        List<TreeItem> listedIssue = new ArrayList<>();
        // Cleared so that a reload which finds no match does not keep the selection from an
        // earlier load.
        state.selectedIssue = null;
        if ( items != null && items.size() > 0 )
        {
            // The loop condition stops at the first item whose key equals issueName, so with
            // duplicate keys the earliest one wins.
            for ( int i = 0; state.selectedIssue == null && i < items.size(); i++ )
            {
                if ( issueName.equals( items.get( i ).key ) )
                {
                    state.selectedIssue = items.get( i );
                }
            }
        }
        if ( state.selectedIssue != null )
        {
            // setLoading(false) above has just made the button visible; it is hidden only when
            // every child fits, e.g. 4 children hide it while 7 children show 5 rows and keep it.
            if ( state.selectedIssue.children.size() <= 5 )
            {
                state.view.setUnlistedVisible( false );
            }
            int j = 0;
            for ( TreeItem item : state.selectedIssue.children )
            {
                if ( j < fiveIssues )
                {
                    listedIssue.add( item );
                }
                j++;
            }
        }
        else
        {
            // Without a match a placeholder keyed by issueName is used, so the click handlers
            // below still have an item to title and report; the unlisted button stays visible in
            // that case.
            state.selectedIssue = new TreeItem();
            state.selectedIssue.key = issueName;
        }
        // showIssues appends, so the rows of an earlier load are removed first.
        state.view.issueContainer.removeAllViews();
        state.view.showIssues( listedIssue );
        // Replaces any earlier listener; the handlers read the state's fields when tapped, so a
        // transaction set after loading is still used.
        state.view.setClickListener( new ContextualIssuesView.OnIssueClickListener()
        {
            @Override
            public void onUnlistedClicked()
            {
                if ( state.transaction == null )
                {
                    state.view.openReportIssue( state.selectedIssue );
                }
                else
                {
                    state.view.openReportIssueWithTransaction( state.selectedIssue, state.transaction );
                }
            }

            @Override
            public void onIssueSelected( String issue )
            {
                // The argument is the tapped row's tag, i.e. the child's value, and it becomes the
                // selected item's title before the report flow starts.
                state.selectedIssue.setTitle( issue );
                HelpCenterNavigator navigator = new HelpCenterNavigator( activity, state.reportService );
                // Captured in locals so the article query and the navigator both use the values
                // current at tap time.
                TreeItem selectedIssue = state.selectedIssue;
                TicketSummary transaction = state.transaction;
                // Look up help articles for the issue's labels before reporting it
                if ( Support.INSTANCE.provider() != null )
                {
                    HelpCenterProvider provider = Support.INSTANCE.provider().helpCenterProvider();
                    ListArticleQuery query = new ListArticleQuery();
                    query.setLabelNames( selectedIssue.value );
                    if ( provider == null )
                    {
                        navigator.sendIssue( selectedIssue, transaction );
                    }
                    else
                    {
                        // The dialog is stored on the navigator, which is handed to
                        // ArticleSearchCallback together with the issue and transaction.
                        navigator.progressDialog = ProgressDialog.show( navigator.activity, null, "Loading" );
                        provider.listArticles( query, new ArticleSearchCallback( navigator, selectedIssue, transaction ) );
                    }
                }
                else
                {
                    navigator.sendIssue( selectedIssue, transaction );
                }
            }
        } );
    }

    @Override
    public void onTitleChanged( String message )
    {
        // Only stops the loading indicator; no rows are added and no click listener is installed.
        state.view.setLoading( false );
    }

}
