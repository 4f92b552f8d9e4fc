/*
 * Starts the report-issue flow. load stores the issue name, tag, description, listener and
 * transaction, then subscribes to the Zendesk token with the io and main-thread schedulers. On
 * success the token becomes the Zendesk JWT identity and a TicketFieldsRepository loads the issue
 * tree, which IssueListCallback turns into a call to startReportIssueActivity. On failure the
 * error is reported and passed to the listener. IssueListCallback reads the stored fields when the
 * tree arrives, so a second load before then overwrites what the first one stored.
 */
package helpcenter.issues.report;

import android.content.Context;
import android.content.Intent;

import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.helpcenter.model.TicketSummary;
import app.support.ticket.TicketFieldsRepository;
import app.support.ticket.ZendeskTokenLoader;
import app.tree.TreeItem;

import app.account.AppInfo;

import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;

public class ReportIssueHelper
{
    public Context context;
    public TicketFieldsRepository articleLoader;
    public ReportIssueCallback listener;
    public final ZendeskTokenLoader tokenService;
    public String issueName;
    public String issueTag;
    public String description;
    public TicketSummary transaction;

    public ReportIssueHelper( Context context, ZendeskTokenLoader tokenService )
    {
        this.context = context;
        this.tokenService = tokenService;
    }

    public void load( String issue, String tag, String description, ReportIssueCallback listener, TicketSummary transaction )
    {
        issueName = issue;
        issueTag = tag;
        this.description = description;
        this.listener = listener;
        this.transaction = transaction;
        tokenService.subscribe( io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>()
        {
            @Override
            public void onSuccess( Result.SuccessResult<String> result )
            {
                // The identity is set before the repository is created and loads, so the tree load
                // comes after the token is applied.
                JwtIdentity identity = new JwtIdentity( result.value );
                Zendesk.INSTANCE.setIdentity( identity );
                // A new repository is made on each successful token, replacing any earlier one
                // held in articleLoader.
                articleLoader = new TicketFieldsRepository( context );
                articleLoader.loadTree( new IssueListCallback( ReportIssueHelper.this ) );
            }

            @Override
            public void onError( Result.ErrorResult error )
            {
                WalletUtils.reportMessage( "ReportIssueHelper: ReportIssueHelper.LoadZendeskToken" );
                WalletUtils.reportThrowable( new Throwable( error.getMessage() ) );
                // Guards against load having been given a null listener.
                if ( listener != null )
                {
                    listener.onFinish();
                    listener.onError( error.getMessage() );
                }
            }
        } );
    }

    /**
     * The transaction extra is added only when non-null, so a missing transaction is absent from
     * the intent rather than stored as null.
     */
    public final void startReportIssueActivity( TreeItem mainIssue, String subIssue, String description, TicketSummary ticketSummary )
    {
        Intent intent = new Intent( context, ReportIssueActivity.class );
        intent.putExtra( "MAIN_ISSUE", mainIssue );
        intent.putExtra( "SUB_ISSUE", subIssue );
        intent.putExtra( "DESCRIPTION", description );
        // The pin is read from the session at launch time, not when load was called.
        String pin = AppSession.getInstance().pin;
        intent.putExtra( "pin", pin );
        if ( ticketSummary != null )
        {
            intent.putExtra( "TRANSACTION", ticketSummary );
        }
        context.startActivity( intent );
    }

    /**
     * In the callers shown, onFinish always comes before onSuccess or onError.
     */
    public interface ReportIssueCallback
    {

        void onFinish();

        void onSuccess();

        void onError( String errorMessage );
    }
}
