/*
 * Inflates a light or dark layout holding an issue container, an "issue not listed" button and a
 * progress bar, and forwards taps to a single OnIssueClickListener after logging an analytics
 * event. showIssues adds one row per item, storing the item's value as the row's tag so the
 * listener receives the value rather than the displayed key. The two open methods start
 * ReportIssueActivity with the issue, the session pin and, in one case, a transaction as extras.
 */
package helpcenter.issues.contextual;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Analytics;
import app.helpcenter.model.TicketSummary;
import app.tree.TreeItem;

import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;

import java.util.List;

public class ContextualIssuesView extends LinearLayout
{
    public LinearLayout issueContainer;
    public Button unlistedButton;
    public ProgressBar progressBar;
    public OnIssueClickListener clickListener;

    public ContextualIssuesView( Context context, boolean darkTheme )
    {
        super( context );
        LayoutInflater.from( getContext() ).inflate( darkTheme ? R.layout.view_contextual_issues_dark : R.layout.view_contextual_issues, this );
        issueContainer = (LinearLayout) findViewById( R.id.issueContainer );
        unlistedButton = (Button) findViewById( R.id.issueUnlisted );
        progressBar = (ProgressBar) findViewById( R.id.pbar );
        unlistedButton.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Taps made before setClickListener has been called are ignored and not tracked.
                if ( clickListener != null )
                {
                    Analytics.with( getContext() ).track( "Transaction Details_User Clicks Issue Not Listed", null, null );
                    clickListener.onUnlistedClicked();
                }
            }
        } );

    }

    /**
     * Rows are appended, never cleared here, so callers empty issueContainer first; an empty list
     * adds nothing.
     */
    public void showIssues( List<TreeItem> items )
    {
        for ( TreeItem item : items )
        {
            // Inflated with no parent, so layout params declared on the row's root are not
            // applied.
            View view = LayoutInflater.from( getContext() ).inflate( R.layout.help_center_issue_type_item, null );
            TextView nameView = (TextView) view.findViewById( R.id.name );
            nameView.setText( item.key );
            // The click handler casts this tag back to String and passes it to onIssueSelected.
            nameView.setTag( item.value );
            nameView.setOnClickListener( new OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    if ( clickListener != null )
                    {
                        Analytics.with( getContext() ).track( "Transaction Details_User Clicks Issue", null, null );
                        clickListener.onIssueSelected( (String) v.getTag() );
                    }
                }
            } );
            issueContainer.addView( view );
        }
    }

    public void setLoading( boolean loading )
    {
        // The progress bar and the unlisted button are shown alternately, so ending loading always
        // reveals the button until setUnlistedVisible hides it again.
        progressBar.setVisibility( loading ? View.VISIBLE : View.GONE );
        unlistedButton.setVisibility( loading ? View.GONE : View.VISIBLE );
    }

    public void setClickListener( OnIssueClickListener clickListener )
    {
        this.clickListener = clickListener;
    }

    public void setUnlistedVisible( boolean visible )
    {
        unlistedButton.setVisibility( visible ? VISIBLE : GONE );
    }

    public void openReportIssue( TreeItem issue )
    {
        Intent intent = new Intent( getContext(), ReportIssueActivity.class );
        // The extra keys match those written by ReportIssueHelper.startReportIssueActivity.
        intent.putExtra( "MAIN_ISSUE", issue );

        String pin = AppSession.getInstance().pin;
        intent.putExtra( "pin", pin );

        getContext().startActivity( intent );
    }

    public void openReportIssueWithTransaction( TreeItem issue, TicketSummary transaction )
    {

        Intent intent = new Intent( getContext(), ReportIssueActivity.class );
        intent.putExtra( "MAIN_ISSUE", issue );

        String pin = AppSession.getInstance().pin;
        intent.putExtra( "pin", pin );

        // The transaction extra is added even when it is null.
        intent.putExtra( "TRANSACTION", transaction );
        getContext().startActivity( intent );
    }

    /**
     * onIssueSelected receives a row's tag, which is the item's value, not its displayed key.
     */
    public interface OnIssueClickListener
    {
        void onUnlistedClicked();
        void onIssueSelected(String issue);
    }
}
