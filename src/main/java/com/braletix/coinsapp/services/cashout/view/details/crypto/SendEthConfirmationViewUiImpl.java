/*
 * Renders the three-step ETH send confirmation: a compatible recipient, not buying for an ICO, and
 * an irreversible send with a slide-to-send control. stepIndex counts Next presses.
 * recipientStepDone and irreversibleStepDone are set when steps one and two are reached and let
 * taps on the headings reopen earlier steps with Next hidden. Each user action is forwarded to
 * every registered TfaViewListener: onResend and onTfaConfirm from the links, onTfaCancel from
 * unlocking the slider, and onSuccess from cancel. showLoading and showContent pair up around a
 * single progress dialog.
 */
package com.braletix.coinsapp.services.cashout.view.details.crypto;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

import cashout.crypto.confirm.TfaView;

import androidx.lifecycle.Lifecycle;
import androidx.core.content.ContextCompat;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class SendEthConfirmationViewUiImpl
        extends BaseLifecycleAwareObservableViewUi<TfaView.TfaViewListener>
        implements TfaView {

    public TextView recipientTopText;
    public TextView tokensTopText;
    public TextView protectionLinkTop;
    public TextView tokensBottomText;
    public TextView protectionLinkBottom;

    public TextView subText;
    public TextView linkText;
    public Button nextButton;
    public SlideToUnlock slideToUnlock;
    public TextView cancelButton;
    /**
     * Starts at 0. The first press moves it to 1 and shows the not-ICO step; the second moves it
     * to 2 and shows the irreversible step, where Next is hidden, so it does not pass 2.
     */
    public int stepIndex;
    public ProgressDialog progressDialog;

    /**
     * Gates heading taps, so a step can only be reopened after it has been reached through Next.
     */
    public boolean recipientStepDone;
    public boolean irreversibleStepDone;

    public SendEthConfirmationViewUiImpl(Lifecycle host,
                                            LayoutInflater inflater,
                                            ViewGroup panel) {
        super(host, inflater, panel);

        recipientTopText = findView(R.id.confirmRecipientTop);
        tokensTopText = findView(R.id.confirmTokensTop);
        protectionLinkTop = findView(R.id.protectionLinkTop);
        tokensBottomText = findView(R.id.confirmTokensBottom);
        protectionLinkBottom = findView(R.id.protectionLinkBottom);
        subText = findView(R.id.subText);
        linkText = findView(R.id.link);
        nextButton = findView(R.id.next);
        slideToUnlock = findView(R.id.send);
        cancelButton = findView(R.id.cancel);

        // Heading taps reopen a step without changing stepIndex.
        recipientTopText.setOnClickListener(v -> {
            if (recipientStepDone) {
                showRecipientStep();
            }
        });

        tokensTopText.setOnClickListener(v -> {
            if (recipientStepDone) {
                showNotIcoStep();
            }
        });

        tokensBottomText.setOnClickListener(v -> {
            if (recipientStepDone) {
                showNotIcoStep();
            }
        });

        protectionLinkBottom.setOnClickListener(v -> {
            if (irreversibleStepDone) {
                showIrreversibleStep();
            }
        });

        showRecipientStep();
        // Each press confirms the current step and moves on to the next one
        nextButton.setOnClickListener(v -> {
            // The analytics label describes the step being confirmed, so it is chosen before
            // stepIndex is incremented.
            String ga = "";
            if (stepIndex == 0) {
                ga = "My Recipient Can Accept ETH";
            } else if (stepIndex == 1) {
                ga = "I am not purchasing for ICO";
            } else if (stepIndex == 2) {
                ga = "Accept and Send ETH";
            }
            Analytics tracker = Analytics.with(getContext());
            Properties properties = new Properties();
            properties.put("action", ga);
            tracker.track("ETH Confirmation", properties, null);

            stepIndex++;
            if (stepIndex == 0) {
                showRecipientStep();
            } else if (stepIndex == 1) {
                recipientStepDone = true;
                showNotIcoStep();
                showCheckIcon(recipientTopText);
            } else if (stepIndex == 2) {
                irreversibleStepDone = true;
                showIrreversibleStep();
                showCheckIcon(tokensTopText);
                showCheckIcon(tokensBottomText);
            }
        });

        slideToUnlock.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The slider is reset at once so that it can be slid again if the send fails and
                // the screen stays open.
                slideToUnlock.reset();
                for (TfaView.TfaViewListener listener : getListeners()) {
                    listener.onTfaCancel();
                }

                showCheckIcon(protectionLinkTop);
                showCheckIcon(protectionLinkBottom);
            }
        });

        cancelButton.setOnClickListener(v -> {
            for (TfaView.TfaViewListener listener : getListeners()) {
                listener.onSuccess();
            }
        });
    }

    @Override
    public void showLoading() {
        // Each call creates a new dialog and overwrites the field, so showContent can dismiss only
        // the latest one.
        progressDialog = ProgressDialog.show(getContext(), null, "Sending...");
    }

    public final void showCheckIcon(TextView textView) {
        // Converts 18dp to pixels; at a density of 2.0 this gives 36 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0F,
                getContext().getResources().getDisplayMetrics());

        Drawable drawable = ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.ic_check_circle);
        // setCompoundDrawables needs explicit bounds, unlike the intrinsic-bounds variant. The
        // icon goes in the end slot and clears the other slots.
        drawable.setBounds(0, 0, pixels, pixels);
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ethereum_confirmation;
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The link listener is set again each time because the irreversible step replaces it with
     * onTfaConfirm.
     */
    public final void showRecipientStep() {
        recipientTopText.setVisibility(View.VISIBLE);
        tokensTopText.setVisibility(View.GONE);
        protectionLinkTop.setVisibility(View.GONE);
        tokensBottomText.setVisibility(View.VISIBLE);
        protectionLinkBottom.setVisibility(View.VISIBLE);

        nextButton.setText(R.string.eth_compatible_recipient_main_text);
        nextButton.setVisibility(View.VISIBLE);
        subText.setText(R.string.eth_compatible_recipient_sub_text);
        linkText.setVisibility(View.VISIBLE);
        linkText.setText(R.string.eth_compatible_recipient_link);
        slideToUnlock.setVisibility(View.GONE);

        if (recipientStepDone) {
            nextButton.setVisibility(View.GONE);
        }

        linkText.setOnClickListener(v -> {
            for (TfaView.TfaViewListener listener : getListeners()) {
                listener.onResend();
            }
        });
    }

    public final void showIrreversibleStep() {
        recipientTopText.setVisibility(View.VISIBLE);
        tokensTopText.setVisibility(View.VISIBLE);
        protectionLinkTop.setVisibility(View.VISIBLE);
        tokensBottomText.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the lower headings' space, so the layout does not shift
        // between steps.
        protectionLinkBottom.setVisibility(View.INVISIBLE);

        nextButton.setVisibility(View.GONE);
        subText.setText(R.string.eth_irreversible_sub_text);
        linkText.setVisibility(View.VISIBLE);
        linkText.setText(R.string.eth_irreversible_link);
        slideToUnlock.setVisibility(View.VISIBLE);
        linkText.setOnClickListener(v -> {
            for (TfaView.TfaViewListener listener : getListeners()) {
                listener.onTfaConfirm();
            }
        });

        showCheckIcon(tokensTopText);
    }

    /**
     * The link is made INVISIBLE and keeps its old listener, but it cannot be tapped while hidden.
     */
    public final void showNotIcoStep() {
        recipientTopText.setVisibility(View.VISIBLE);
        tokensTopText.setVisibility(View.VISIBLE);
        protectionLinkTop.setVisibility(View.GONE);
        tokensBottomText.setVisibility(View.INVISIBLE);
        protectionLinkBottom.setVisibility(View.VISIBLE);

        nextButton.setText(R.string.eth_not_ico_main_text);
        nextButton.setVisibility(View.VISIBLE);
        subText.setText(R.string.eth_not_ico_sub_text);
        linkText.setVisibility(View.INVISIBLE);
        slideToUnlock.setVisibility(View.GONE);

        if (irreversibleStepDone) {
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showContent() {
        // Does nothing when no progress dialog is showing, so every state branch can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
