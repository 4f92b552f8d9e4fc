/*
 * Lets a user halt a pending email or phone-number change, described by a ChangeRequest passed in
 * the launching Intent. StopChangeViewUiImpl turns taps into StopChangePresenter callbacks on this
 * activity. Those callbacks log a Segment "Stop Account Change" event, then ask
 * StopChangeViewModel either to stop the change or to load the support account. Two LiveData
 * observers close the loop: the state observer maps each StopChangeState onto the progress dialog,
 * the success panel or an error dialog, and the account observer hands off to ReportIssueActivity.
 * onCreate reads viewUi and viewModel, so initViews and initListeners must already have assigned
 * them.
 */
package com.braletix.coinsapp.settings.stopchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import app.mobile.core.account.AppSession;
import app.account.ChangeRequest;
import app.auth.viewmodel.AuthState;
import app.kyc.ui.ViewModelFactory;
import app.stopchange.StopChangeView;
import app.stopchange.StopChangeViewModel;
import app.tree.TreeItem;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;

import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;

import androidx.lifecycle.Observer;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class StopChangeActivity extends MessageActivity implements StopChangeView.StopChangePresenter
{
    public StopChangeView viewUi;
    public StopChangeViewModel viewModel;


    /**
     * Launches the screen from any activity. The ChangeRequest travels under "updateRequest",
     * which onCreate requires, and the current session pin travels under "pin".
     */
    public static void start(Activity activity, ChangeRequest request) {
        Intent intent = new Intent(activity, StopChangeActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("updateRequest", request);
        ContextCompat.startActivity(activity, intent, null);
    }


    /**
     * Contact-support path: the event is tracked first, then loadAccount runs. Its result arrives
     * through the getAccount observer in initListeners, which opens ReportIssueActivity and closes
     * this screen.
     */
    @Override
    public void onCancel() {

        Analytics tracker;
        tracker = Analytics.with(this);
        Properties eventParam = new Properties();
        String esgType = viewModel.getVerificationType();
        eventParam.put("type", esgType);
        eventParam.put("action", "User Clicks Contact Support");
        tracker.track("Stop Account Change", eventParam, null);

        viewModel.loadAccount();
    }


    //---------------------------------------------------------------
    // Presenter
    //---------------------------------------------------------------

    @Override
    public void onClose() {

        // Reached from the stop button. After tracking, the outcome of stopChange comes back
        // through the STOP_CHANGE_* states handled in initListeners.
        Analytics tracker;
        tracker = Analytics.with(this);
        Properties eventParam = new Properties();
        String esgType = viewModel.getVerificationType();

        eventParam.put("type", esgType);
        eventParam.put("action", "User Clicks Stop Change Button");
        tracker.track("Stop Account Change", eventParam, null);

        viewModel.stopChange();
    }

    /**
     * The back-to-home link ends here, and the done button ends in onRetry below; both just close
     * the screen.
     */
    @Override
    public void onSubmit() {
        finish();
    }

    @Override
    public void onRetry() {
        finish();
    }

    /**
     * Called from the error dialog's retry button; what gets repeated is up to the view model.
     */
    @Override
    public void onConfirm() {
        viewModel.retry();
    }

    //---------------------------------------------------------------
    // Lifecycle
    //---------------------------------------------------------------


    @Override
    public void initViews() {
        // The view is built from the presenter's card factory with no parent view group, and
        // setContentView makes it the activity's whole content.
        CardFactory factory = getPresenter().getCardFactory();
        viewUi = new StopChangeViewUiImpl(factory.owner, factory.inflater, null);
        setContentView(viewUi.getView());
    }

    @Override
    public void initListeners() {
        // The view model is scoped to this activity through ViewModelProviders, so it is reused
        // across configuration changes of the same activity.
        viewModel = ViewModelProviders.of(this, new ViewModelFactory(getApplication())).get(StopChangeViewModel.class);

        viewModel.getAccount().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // The account value is cast to TreeItem and sent as the main issue, with sub-issue
                // "acc-2" and a fixed description, so the report form opens prefilled. finish then
                // drops this screen from the back stack.
                final TreeItem treeItem = (TreeItem) o;
                final Intent intent = new Intent(StopChangeActivity.this, ReportIssueActivity.class);
                intent.putExtra("MAIN_ISSUE", treeItem);
                intent.putExtra("SUB_ISSUE", "acc-2");

                intent.putExtra("DESCRIPTION", "Someone tried to change my email address / phone number");

                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
                finish();
            }

        });

        viewModel.getState().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // The state value must be an AuthState, and its status is compared by identity
                // with the StopChangeState constants; any other status leaves the UI as it is.
                // setSubmitEnabled(true) opens the progress dialog and false dismisses it. Both
                // loading states therefore show it, every outcome hides it, and failures add an
                // error dialog with authState.message.
                AuthState authState = (AuthState) o;
                Enum type = authState.status;

                if (type == StopChangeViewModel.StopChangeState.STOP_CHANGE_LOADING) {
                    viewUi.setSubmitEnabled(true);
                } else if (type == StopChangeViewModel.StopChangeState.STOP_CHANGE_SUCCESS) {
                    viewUi.setSubmitEnabled(false);
                    viewUi.showSuccess();
                } else if (type == StopChangeViewModel.StopChangeState.STOP_CHANGE_LOADING_FAILED) {
                    viewUi.setSubmitEnabled(false);
                    viewUi.showError(authState.message);
                }
                else if (type == StopChangeViewModel.StopChangeState.GET_ISSUES_LOADING) {
                    viewUi.setSubmitEnabled(true);
                }
                else if (type == StopChangeViewModel.StopChangeState.GET_ISSUES_SUCCESS) {
                    viewUi.setSubmitEnabled(false);
                }
                else if (type == StopChangeViewModel.StopChangeState.GET_ISSUES_LOADING_FAILED) {
                    viewUi.setSubmitEnabled(false);
                    viewUi.showError(authState.message);
                }
            }
        });
    }

    /**
     * Without an Intent carrying "updateRequest", the screen shows a toast and closes before it
     * touches the view model.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("updateRequest")) {
            Toast.makeText(this, "No data passed", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Any type other than "email" is treated as a phone change. Type "email" gives the title
        // "Stop Email Change" and contact type "email", while "sms" gives "Stop Phone Number
        // Change" and "phone".
        ChangeRequest request = (ChangeRequest)getIntent().getSerializableExtra("updateRequest");
        showTitle(String.format("Stop %s Change", request.type.equals("email") ? "Email" : "Phone Number"));

        String type  = (request.type.equals("email") ? "email" : "phone");
        // The view model gets the contact type and request id, and then the view fills in its
        // texts and shows the details panel.
        viewModel.updateContact(type, request.requestId);
        viewUi.showAccount(request);
        viewUi.showLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
