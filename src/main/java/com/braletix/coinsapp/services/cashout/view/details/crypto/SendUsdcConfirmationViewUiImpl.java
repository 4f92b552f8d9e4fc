/*
 * Drives a two-step USDC send confirmation screen: the user first affirms that the recipient can
 * accept USDC, then sees an irreversibility notice with a slide-to-send control. The constructor
 * looks up the views, hides the token rows, wires the click and unlock handlers, and opens in the
 * compatible-recipient state. The shared confirmed flag and tapCount decide what the next button
 * does and whether the headings respond to taps. Link, slider and cancel actions are forwarded to
 * every registered TfaView listener, while showLoading and showContent open and dismiss a progress
 * dialog.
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

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import asia.coins.mobile.R;

import cashout.crypto.confirm.TfaView;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class SendUsdcConfirmationViewUiImpl
        extends BaseLifecycleAwareObservableViewUi<TfaView.TfaViewListener>
        implements TfaView {

    public TextView recipientTop;
    public TextView protectionLinkTop;
    public TextView protectionLinkBottom;
    public TextView subText;
    public TextView linkText;
    public Button nextButton;
    public SlideToUnlock sendSlider;
    public TextView cancelLink;
    public ProgressDialog progressDialog;
    /**
     * Set to true only on the second next-button tap and never reset here; once true, the
     * recipient and bottom protection headings let the user switch between the two states.
     */
    public boolean confirmed;
    /**
     * Keeps growing past 1, so later taps still send an analytics event but no longer change the
     * screen.
     */
    public int tapCount;

    public SendUsdcConfirmationViewUiImpl(Lifecycle viewHost,
            LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);
        recipientTop = (TextView) findChildView(R.id.confirmRecipientTop);
        View tokensTop = findChildView(R.id.confirmTokensTop);
        protectionLinkTop = (TextView) findChildView(R.id.protectionLinkTop);
        View tokensBottom = findChildView(R.id.confirmTokensBottom);
        protectionLinkBottom = (TextView) findChildView(R.id.protectionLinkBottom);
        subText = (TextView) findChildView(R.id.subText);
        linkText = (TextView) findChildView(R.id.link);
        nextButton = (Button) findChildView(R.id.next);
        sendSlider = (SlideToUnlock) findChildView(R.id.send);
        cancelLink = (TextView) findChildView(R.id.cancel);

        // The token rows are found only so they can be hidden; no field keeps them.
        tokensTop.setVisibility(View.GONE);
        tokensBottom.setVisibility(View.GONE);

        // Before confirmation this heading ignores clicks, so the user cannot skip the first step.
        recipientTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmed) {
                    showUsdcCompatibleState();
                }
            }
        });

        protectionLinkBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmed) {
                    showIrreversibleState();
                }
            }
        });

        // Runs while confirmed is still false, so the next button starts visible.
        showUsdcCompatibleState();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first tap tracks "My Recipient Can Accept USDC" and moves tapCount
                // to 1, which switches to the irreversible state; a third tap tracks an empty
                // action string.
                String action = "";
                if (tapCount == 0) {
                    action = "My Recipient Can Accept USDC";
                } else if (tapCount == 1) {
                    action = "Accept and Send USDC";
                }
                Analytics tracker = Analytics.with(getViewContext());
                Properties params = new Properties();
                params.put("action", action);
                tracker.track("USDC Confirmation", params, null);
                tapCount++;

                if (tapCount == 0) {
                    showUsdcCompatibleState();
                } else if (tapCount == 1) {
                    confirmed = true;
                    showIrreversibleState();
                    showCheckIcon(recipientTop);
                }
            }
        });

        sendSlider.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {

            @Override
            public void onUnlock() {
                // The slider is reset first, before any listener is notified.
                sendSlider.reset();
                for (TfaView.TfaViewListener listener : getListeners()) {
                    listener.onTfaCancel();
                }
                // Both protection headings get the check icon, even though only one of them is
                // visible in each state.
                showCheckIcon(protectionLinkTop);
                showCheckIcon(protectionLinkBottom);
            }

        });

        cancelLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TfaView.TfaViewListener listener : getListeners()) {
                    listener.onSuccess();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // The dialog reference is kept so showContent can dismiss it later.
        progressDialog = ProgressDialog.show(getViewContext(), null, "Sending...");
    }

    public final void showCheckIcon(TextView view) {
        // Converts 18dp to pixels for the current screen density, so a density of 2.0 gives 36 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getViewContext().getResources().getDisplayMetrics());
        Drawable img = ContextCompat.getDrawable(getViewContext().getApplicationContext(), R.drawable.ic_check_circle);
        // The bounds must be set because setCompoundDrawables draws the image at its current
        // bounds.
        img.setBounds(0, 0, px, px);
        // The arguments are left, top, right, bottom, so the icon sits to the right of the text.
        view.setCompoundDrawables( null, null, img, null );
    }

    public final void showUsdcCompatibleState() {
        recipientTop.setVisibility(View.VISIBLE);
        protectionLinkTop.setVisibility(View.GONE);
        protectionLinkBottom.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.usdc_compatible_recipient_main_text);
        nextButton.setVisibility(View.VISIBLE);
        subText.setText(R.string.usdc_compatible_recipient_sub_text);
        linkText.setVisibility(View.VISIBLE);
        linkText.setText(R.string.eth_compatible_recipient_link);
        sendSlider.setVisibility(View.GONE);
        // When the user returns here after confirming, the next button stays hidden, so the first
        // step cannot be taken again.
        if (confirmed) {
            nextButton.setVisibility(View.GONE);
        }

        // Each state replaces linkText's listener, so the link's action depends on which state was
        // shown last; here it calls onResend.
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (TfaView.TfaViewListener listener : getListeners()) {
                    listener.onResend();
                }
            }
        });
    }

    public final void showIrreversibleState() {
        recipientTop.setVisibility(View.VISIBLE);
        protectionLinkTop.setVisibility(View.VISIBLE);
        // INVISIBLE hides the bottom heading but keeps its layout space, unlike the GONE used for
        // the top heading in the other state.
        protectionLinkBottom.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.GONE);
        subText.setText(R.string.eth_irreversible_sub_text);
        linkText.setVisibility(View.VISIBLE);
        linkText.setText(R.string.eth_irreversible_link);
        sendSlider.setVisibility(View.VISIBLE);

        // This listener replaces the onResend one, so in this state the link calls onTfaConfirm.
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (TfaView.TfaViewListener listener : getListeners()) {
                    listener.onTfaConfirm();
                }
            }
        });

        showCheckIcon(recipientTop);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getViewContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showContent() {
        // The null check covers a call that comes before showLoading has ever created the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_usdc_confirmation;
    }
}
