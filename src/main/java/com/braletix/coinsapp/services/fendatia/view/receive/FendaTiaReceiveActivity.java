/*
 * Runs the receive flow for one red envelope, either from an id or hash in the intent or from a
 * redemption item already in hand. initListeners gets a ReceiveViewModel and observes four
 * streams: one status stream drives progress indicators and errors, and three data streams feed
 * the preview, the redeemed claimants and the outlet that starts cash-out. Button callbacks record
 * an analytics action under "Ang Pao", then either call the view model or open another screen and
 * finish this one. Failures open a dialog whose retry repeats the step that failed. The two static
 * starters build the intents that initListeners reads.
 */
package com.braletix.coinsapp.services.fendatia.view.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.redenvelope.RedEnvelopeItem;
import app.redenvelope.RedEnvelopeRequest;
import app.ui.card.CardFactory;
import app.ui.base.MessageActivity;
import app.auth.viewmodel.AuthState;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;
import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.MissionsActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import fendatia.receive.viewmodel.ReceiveViewModelFactory;
import fendatia.receive.view.ReceiveAnimatorListener;
import fendatia.receive.view.ReceiveView;
import fendatia.receive.view.ReceiveViewModel;

import java.math.BigDecimal;

/**
 * Screen that previews, opens and redeems a received Ang Pao.
 */
public class FendaTiaReceiveActivity extends MessageActivity implements ReceiveView.ReceiveViewListener {

    /**
     * Built in initViews, but initListeners and every click handler use it, so initViews must
     * already have assigned it.
     */
    public ReceiveView viewUi;
    /**
     * Obtained through ViewModelProviders, so the same instance is returned for this activity
     * across configuration changes; the observers, the click handlers and the retry dialog all
     * call into it.
     */
    public ReceiveViewModel viewModel;


    @Override
    public void initListeners() {
        ReceiveViewModelFactory viewModelFactory = new ReceiveViewModelFactory(getApplication ());
        viewModel = ViewModelProviders.of(this, viewModelFactory).get (ReceiveViewModel.class);

        // One status stream carries the preview, redeem and outlet flows; each status picks a UI
        // change, and each FAILED status goes to showError, which picks its retry from the same
        // value.
        viewModel.getState().observe (this, new Observer<AuthState>() {
            @Override
            public void onChanged(@Nullable AuthState eventState) {

                // Matched by identity against the nine ReceiveEvent constants below; any other
                // status leaves the screen unchanged.
                Enum event = eventState.status;

                if(event == ReceiveViewModel.ReceiveEvent.GET_FENDATIA_PREVIEW_LOADING){
                    viewUi.setProgressVisible (true);

                }else if(event == ReceiveViewModel.ReceiveEvent.GET_FENDATIA_PREVIEW_SUCCESS){
                    viewUi.setProgressVisible (false);
                    // The cover animation starts only after a successful preview, and this
                    // activity is handed to the listener.
                    viewUi.runCoverAnimation (new ReceiveAnimatorListener (FendaTiaReceiveActivity.this));

                }else if(event == ReceiveViewModel.ReceiveEvent.GET_FENDATIA_PREVIEW_FAILED){
                    forwardError (FendaTiaReceiveActivity.this, event, eventState.message);

                }
                else if(event == ReceiveViewModel.ReceiveEvent.REDEEM_FENDATIA_LOADING){
                    // The redeem flow toggles setLoading, while the preview and outlet flows
                    // toggle setProgressVisible.
                    viewUi.setLoading (true);

                }else if(event == ReceiveViewModel.ReceiveEvent.REDEEM_FENDATIA_SUCCESS){
                    viewUi.setLoading (false);

                }else if(event == ReceiveViewModel.ReceiveEvent.REDEEM_FENDATIA_FAILED){
                    forwardError (FendaTiaReceiveActivity.this, event, eventState.message);

                }
                else if(event == ReceiveViewModel.ReceiveEvent.FENDATIA_OUTLET_LOADING){
                    viewUi.setProgressVisible (true);

                }else if(event == ReceiveViewModel.ReceiveEvent.FENDATIA_OUTLET_SUCCESS){
                    viewUi.setProgressVisible (false);

                }else if(event == ReceiveViewModel.ReceiveEvent.FENDATIA_OUTLET_FAILED){
                    forwardError (FendaTiaReceiveActivity.this, event, eventState.message);

                }
            }
        });
        // The envelope data arrives here, apart from the preview SUCCESS status that hides the
        // progress indicator.
        viewModel.getPreviewLiveData ().observe (this, new Observer<RedEnvelopeRequest>() {
            @Override
            public void onChanged(@Nullable RedEnvelopeRequest fendaTia) {
                viewUi.showEnvelope (fendaTia);
            }
        });
        viewModel.getRedeemLiveData ().observe (this, new Observer<RedEnvelopeItem>() {
            @Override
            public void onChanged(@Nullable RedEnvelopeItem redEnvelopeRedemption) {
                // Claimants are shown even when the item carries an API error; only enabling the
                // button depends on the checks below.
                viewUi.showClaimants (redEnvelopeRedemption);

                // Without an outlet, a positive amount can still be cashed out
                if(redEnvelopeRedemption.getApiErrorResponse () == null){
                    BigDecimal amt = redEnvelopeRedemption.value;
                    // compareTo returns 1 only for a strictly positive amount, e.g. 0.50 enables
                    // the button while 0 or null leaves it as it was; nothing here disables it
                    // again.
                    if(amt != null && amt.compareTo (BigDecimal.ZERO) == 1) {
                        viewUi.setButtonEnabled (true);
                    }
                }
            }
        });
        // Fires once loadOutlet delivers an outlet; an envelope request built from it goes to
        // cash-out with the label "Ang Pao" and the key "fendatia", and this screen finishes.
        viewModel.getOutletLiveData ().observe (this, outlet -> {

                CashOutActivity.startCashOut(FendaTiaReceiveActivity.this,
                		"Ang Pao", "fendatia",
                		RedEnvelopeRequest.createRedEnvelope(outlet));
                finish();
        });

        // Start
		if(getIntent ().hasExtra ("envelope_id_or_hash")){
			String envelopeIdOrHash = getIntent().getStringExtra("envelope_id_or_hash");
			// The short-url flag decides whether the value becomes the auth token or the source.
			if(getIntent ().getBooleanExtra ("is_short_url", false)){
				viewModel.setAuthToken(envelopeIdOrHash);

			}else{
                 viewModel.setSource(envelopeIdOrHash);
			}
			// loadPreview takes no arguments, so the value set just above must be in place before
			// this call.
			viewModel.loadPreview ();

		}else {

            // Without an envelope id the intent is expected to come from startWithRedemption,
            // which stores the item under "redemption"; other intents yield null here.
            RedEnvelopeItem redemption = (RedEnvelopeItem) getIntent().getSerializableExtra("redemption");
            viewUi.setProgressVisible (false);
            viewUi.setLoading (false);

            // This path skips the preview and redeem calls; the content is hidden and the
            // claimants are drawn inside the Runnable given to postOnCover.
            viewUi.postOnCover(new Runnable() {
                @Override
                public void run() {
                    viewUi.setContentVisible (false);
                    viewUi.hideKeyboard ();
                    viewUi.showClaimants(redemption);
                }
            });
        }
    }

	@Override
	public void initViews() {

        CardFactory cardFactory = getPresenter ().getCardFactory ();
        // The view takes its owner and inflater from the presenter's CardFactory; the third
        // argument is passed as null.
        viewUi = new FendaTiaReceiveViewUiImpl(cardFactory.owner, cardFactory.inflater, null);

        showTitle ("Ang Pao");
        setContentView(viewUi.getRootView());
    }

	/**
	 * Records the selfie action and opens VerificationActivity with startSelfieOnCreate set and
	 * the session pin, then finishes instead of simply going back.
	 */
	@Override
	public void onBackClicked() {

		Analytics tracker = Analytics.with (this);
		Properties params = new Properties ();
		params.put ("action", "AP User Takes Selfie");
		tracker.track ("Ang Pao", params, null);

		Intent mainIntent = new Intent(this, VerificationActivity.class);
    	mainIntent.putExtra("startSelfieOnCreate", true);
    	mainIntent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(mainIntent);
        finish();
	}


	/**
	 * Follows the same pattern as onBackClicked but sets startIdVerificationOnCreate.
	 */
	@Override
	public void onDetailsClicked() {

		Analytics tracker = Analytics.with (this);
		Properties params = new Properties ();
		params.put ("action", "AP User Verifies ID");
		tracker.track ("Ang Pao", params, null);

		Intent mainIntent = new Intent(this, VerificationActivity.class);
    	mainIntent.putExtra("startIdVerificationOnCreate", true);
    	mainIntent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(mainIntent);
        finish();
	}


	/**
	 * Stays on this screen; the outlet arrives through the outlet observer, which starts cash-out
	 * and finishes.
	 */
	@Override
	public void onHelpClicked() {

		Analytics tracker = Analytics.with (this);
		Properties params = new Properties ();
		params.put ("action", "Create another Ang Pao");
		tracker.track ("Ang Pao", params, null);

		viewModel.loadOutlet ();
	}


	/**
	 * Each navigation handler passes the session pin along and finishes this screen, so it is left
	 * off the back stack.
	 */
	@Override
	public void onDismissOrRetryClicked() {

		Analytics tracker = Analytics.with (this);
		Properties params = new Properties ();
		params.put ("action", "AP User Views Services");
		tracker.track ("Ang Pao", params, null);

		Intent serviceIntent = new Intent(this, AllServicesActivity.class);
		serviceIntent.putExtra("pin", AppSession.getInstance().pin);
		startActivity(serviceIntent);
		finish();
	}


	@Override
	public void onShareOrContinueClicked() {

		Analytics tracker = Analytics.with (this);
		Properties params = new Properties ();
		params.put ("action", "AP User Views Promos");
		tracker.track ("Ang Pao", params, null);

		Intent rewardIntent = new Intent(this, MissionsActivity.class);
		rewardIntent.putExtra("pin", AppSession.getInstance().pin);
		startActivity(rewardIntent);
		finish();
	}


	/**
	 * Hides the content and keyboard before redeeming; the result comes back through the status
	 * and redeem observers.
	 */
	@Override
	public void onRedeemClicked() {

		Analytics tracker = Analytics.with (this);
		Properties params = new Properties ();
		params.put ("action", "AP User Opens Ang Pao");
		tracker.track ("Ang Pao", params, null);

		viewUi.setContentVisible (false);
		viewUi.hideKeyboard ();
		viewModel.redeemFendaTia ();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button only closes the screen, and any other item goes to the
		// superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Static bridge called from the status observer; it passes the failed status through unchanged
     * so the dialog can choose its retry.
     */
    public static void forwardError(FendaTiaReceiveActivity receiveActivity, Enum event, String errorMsg) {
        receiveActivity.showError (event, errorMsg);
    }

    /**
     * Shows an error dialog that lets the user retry the failed step.
     */
    public final void showError(Enum<ReceiveViewModel.ReceiveEvent> event, String error){

        AlertDialog.Builder builder = new AlertDialog.Builder (this, R.style.CoinsAlertDialog);
        // Try again reruns the call behind the failed status, e.g. REDEEM_FENDATIA_FAILED calls
        // redeemFendaTia again; any other status only dismisses the dialog.
        builder.setPositiveButton(R.string.try_again, (di, i) -> {

            if(event == ReceiveViewModel.ReceiveEvent.GET_FENDATIA_PREVIEW_FAILED){
                viewModel.loadPreview ();

            }else if(event == ReceiveViewModel.ReceiveEvent.REDEEM_FENDATIA_FAILED){
                viewModel.redeemFendaTia();

            }else if(event == ReceiveViewModel.ReceiveEvent.FENDATIA_OUTLET_FAILED){
                viewModel.loadOutlet ();

            }
            di.dismiss();
        });

        // Cancel closes both the dialog and the whole screen, so no step is retried.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });

        // A null or blank message such as "  " falls back to the generic connection text;
        // otherwise the server text follows "Error: ".
        if(error == null || error.trim().equals("")){
            builder.setMessage("Connection Error. Please try again later.");
        }else{
            builder.setMessage("Error: " + error);
        }
        builder.show();
    }

    /**
	 * Start activity
	 * @param activity : Source activity
	 */
	public static void startWithEnvelopeId(Activity activity, String envelopeIdOrHash, boolean isShortUrl){

		Intent intent = new Intent (activity, FendaTiaReceiveActivity.class);
		intent.putExtra ("pin", AppSession.getInstance().pin);
		// initListeners reads these extras: the presence of envelope_id_or_hash selects the
		// preview path.
		intent.putExtra ("envelope_id_or_hash", envelopeIdOrHash);
		// When true, initListeners passes the value to setAuthToken; when false, to setSource.
		intent.putExtra ("is_short_url", isShortUrl);
        ContextCompat.startActivity (activity, intent, null);
	}

    /**
     * Start activity
     * @param activity : Source activity
     * @param redemption : Redemption to show
     */
    public static void startWithRedemption(Activity activity, RedEnvelopeItem redemption){

        Intent intent = new Intent (activity, FendaTiaReceiveActivity.class);
        intent.putExtra ("pin", AppSession.getInstance().pin);
        // No envelope_id_or_hash extra is set, so initListeners shows this item directly and reads
        // it back with getSerializableExtra.
        intent.putExtra ("redemption", redemption);
        ContextCompat.startActivity (activity, intent, null);
    }
}
