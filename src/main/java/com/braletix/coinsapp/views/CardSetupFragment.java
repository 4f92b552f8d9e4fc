/*
 * Builds its layout in code: a progress indicator, a requirements block, the apply button, a
 * hidden profile button and a hidden hint. The apply button works in two steps: the first tap runs
 * requestCard, whose OfferLoader fills the session card's top-up options and relabels the button,
 * and later taps open a confirmation that starts CardCreator. Both tasks set requestInProgress
 * while they run and clear it when they finish. Both read and write the one virtual card held by
 * AppSession, so that card must exist before either runs.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.virtualcards.VirtualCard;

/**
 * Shown while the account has no virtual card. requestCard loads the card offer (first top-up
 * amount and fee); applying, after a confirmation, creates the card, paid from the peso wallet.
 * A profile without the verified name and address the card needs gets a button to complete it.
 */
public class CardSetupFragment extends Fragment {

    public interface CardSetupListener {
        void onCardSetup();
    }

    /**
     * Set by the hosting screen; told only when card creation succeeds.
     */
    public CardSetupListener setupListener;
    /** True once the card has been created from this screen. */
    public boolean cardApplied;
    /** True while the offer or the card is being requested, so no second request is sent. */
    public boolean requestInProgress;
    /** True once the offer (first top-up amount and fee) is loaded. */
    public boolean offerLoaded;

    public View loadingView;
    public TextView loadingText;
    public View requirementsContainer;
    public ImageView requirementsIcon;
    public TextView requirementsTitle;
    public TextView requirementsText;
    public Button applyButton;
    public Button completeProfileButton;
    public TextView hintText;

    /** Opens verification, where the name and address that the card carries are completed. */
    public final View.OnClickListener completeProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), VerificationActivity.class);
            // The session's PIN goes to verification under the "pin" extra.
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: a density of 2.0 gives 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        scroll.addView(root);

        loadingView = new ProgressBar(context);
        root.addView(loadingView);
        loadingText = new TextView(context);
        loadingText.setText("Loading...");
        root.addView(loadingText);

        LinearLayout requirements = new LinearLayout(context);
        requirements.setOrientation(LinearLayout.VERTICAL);
        requirementsContainer = requirements;
        requirementsIcon = new ImageView(context);
        requirementsIcon.setImageResource(android.R.drawable.ic_dialog_info);
        requirements.addView(requirementsIcon);
        requirementsTitle = new TextView(context);
        requirementsTitle.setText("Requirements");
        requirements.addView(requirementsTitle);
        requirementsText = new TextView(context);
        requirementsText.setText("A verified account with your full name and address.");
        requirements.addView(requirementsText);
        root.addView(requirements);

        applyButton = new Button(context);
        applyButton.setText("Apply for a Virtual Card");
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the offer or the card is being requested are ignored.
                if (requestInProgress) {
                    return;
                }
                // Until the offer is loaded a tap fetches it; after that a tap asks for
                // confirmation.
                if (offerLoaded) {
                    confirmApply();
                } else {
                    requestCard();
                }
            }
        });
        root.addView(applyButton);

        completeProfileButton = new Button(context);
        completeProfileButton.setText("Complete your profile");
        // Starts hidden; once shown it opens verification through completeProfileListener.
        completeProfileButton.setVisibility(View.GONE);
        completeProfileButton.setOnClickListener(completeProfileListener);
        root.addView(completeProfileButton);

        hintText = new TextView(context);
        hintText.setText("Use your Virtual Card to pay online, wherever cards are accepted.");
        // Hidden until showHint is called.
        hintText.setVisibility(View.GONE);
        root.addView(hintText);
        return scroll;
    }

    /** Loads the card offer, then shows its first top-up amount and fee on the apply button. */
    public void requestCard() {
        // Set before the task starts, so a second tap before it ends does nothing.
        requestInProgress = true;
        setLoading(true);
        new OfferLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showHint() {
        // Does nothing before the view exists or after the fragment is detached.
        if (hintText != null && isAdded()) {
            hintText.setVisibility(View.VISIBLE);
        }
    }

    private void setLoading(boolean loading) {
        // loadingText is created together with loadingView, so this one check covers both and
        // protects calls made before onCreateView.
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            loadingText.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void confirmApply() {
        // Reached only once offerLoaded is true, so initialTopUpAmount and initialTopUpFee are
        // filled. With currency PHP, amount 500 and fee 50 the message reads "Your first top-up of
        // PHP 500 and the fee of PHP 50 are paid from your peso wallet."
        VirtualCard card = AppSession.getInstance().virtualCard;
        new AlertDialog.Builder(getActivity())
                .setMessage("Your first top-up of " + card.currency + " " + card.initialTopUpAmount.toPlainString() + " and the fee of "
                        + card.currency + " " + card.initialTopUpFee.toPlainString() + " are paid from your peso wallet.")
                .setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Flag and spinner are set only on Apply, so Cancel leaves the screen as
                        // it was.
                        requestInProgress = true;
                        setLoading(true);
                        new CardCreator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    final class OfferLoader extends AsyncTask<Void, Void, Boolean> {
        /**
         * Taken when the task is built on the main thread; with no activity the load reports
         * failure.
         */
        final Context context = getActivity() != null ? getActivity().getApplicationContext() : null;

        @Override
        protected Boolean doInBackground(Void... params) {
            return context != null && AppSession.getInstance().virtualCard.loadTopUpOptions(context);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Reset before the isAdded check so the flag is cleared even when the fragment has
            // been detached.
            requestInProgress = false;
            if (!isAdded()) {
                return;
            }
            setLoading(false);
            if (ok) {
                // On failure offerLoaded stays false, so the next tap asks for the offer again.
                offerLoaded = true;
                VirtualCard card = AppSession.getInstance().virtualCard;
                // Currency PHP and amount 500 give "Apply for PHP 500".
                applyButton.setText("Apply for " + card.currency + " " + card.initialTopUpAmount.toPlainString());
            } else {
                Toast.makeText(getActivity(), "Unable to load the card offer. Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    final class CardCreator extends AsyncTask<Void, Void, Boolean> {
        final Context context = getActivity() != null ? getActivity().getApplicationContext() : null;

        @Override
        protected Boolean doInBackground(Void... params) {
            if (context == null) {
                return false;
            }
            VirtualCard card = AppSession.getInstance().virtualCard;
            // Creates the card in its own currency for the offered first top-up amount, funded
            // from the wallet that getPbtcWallet returns; a refusal ends the task as failed.
            if (!card.createCard(context, card.currency, AppSession.getInstance().getPbtcWallet().id, card.initialTopUpAmount.toPlainString(), null)) {
                return false;
            }
            // The result of the status refresh is not checked, so the task reports success once
            // creation succeeds.
            card.refreshStatus(context);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            requestInProgress = false;
            if (!isAdded()) {
                return;
            }
            setLoading(false);
            if (ok) {
                // Set only after creation succeeded, just before the listener hears of it.
                cardApplied = true;
                if (setupListener != null) {
                    setupListener.onCardSetup();
                }
            } else {
                // Shows the card's own error message when there is one, otherwise a general error
                // text.
                String message = AppSession.getInstance().virtualCard.errorMessage;
                Toast.makeText(getActivity(), message != null ? message : "An error occurred while processing your request", Toast.LENGTH_LONG).show();
            }
        }
    }
}
