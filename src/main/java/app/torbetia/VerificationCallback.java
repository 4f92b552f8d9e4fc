/*
 * Receives the outcome of a KYC verification load for the claim flow. When the request starts it
 * shows a progress dialog on the claim fragment. On success it picks the next step from the
 * returned verification, and on failure it forwards the first API error message. On success each
 * branch either triggers one action on the TorbeTiaFlow (a restriction dialog, the outdated-ID
 * dialog, the ID details screen or a phone prompt) or submits the claim with the fragment's MTCN
 * and amount text.
 */
package app.torbetia;

import android.app.ProgressDialog;
import android.text.TextUtils;
import androidx.fragment.app.FragmentTransaction;

import app.auth.ApiErrorResponse;
import app.limits.dialog.RestrictLimitsDialog;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

/**
 * Routes a verification result. Every path casts flow.listener to
 * TorbeTiaClaimFragment.ClaimListener.
 */
public class VerificationCallback implements RequestCallbacks.ErrorListener {
    public final TorbeTiaFlow flow;
    public VerificationCallback(TorbeTiaFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onStart() {
        if (flow.listener != null) {
            TorbeTiaClaimFragment.ClaimListener claimListener =
                    (TorbeTiaClaimFragment.ClaimListener) flow.listener;
            TorbeTiaClaimFragment fragment = claimListener.fragment;
            // The dialog is stored on the fragment, and nothing in this class dismisses it.
            fragment.loadingDialog = ProgressDialog.show(fragment.getActivity(), null, "Loading");
        }
    }

    @Override
    public void onSuccess(KycVerification kycVerification) {
        if ((flow.listener == null)) {
            return;
        }
        // Set only once the claim has been submitted
        boolean submitted = false;
        // Only the exact state "rejected" counts, and isEmpty guards equals against null. This
        // check runs first, so a rejected verification never reaches the expiry or attempt checks.
        boolean isRestricted = !TextUtils.isEmpty(kycVerification.verificationState)
                && kycVerification.verificationState.equals("rejected");
        if (isRestricted) {
            flow.showRestrictUpgradeDialog(12);

        } else if (kycVerification.expired) {
            flow.showOutdatedIdDialog(
                    "Your ID on file with us has expired",
                    "To use this feature, please upload a current ID and provide some additional details"
            );
        } else if (kycVerification.attempts < 3) {
            if (kycVerification.isAddressMissing()) {
                flow.showOutdatedIdDialog(
                        "Please refresh your ID verification to use this feature",
                        "Please provide a current ID and provide additional verification details"
                );
            } else {
                flow.openIdDetails(kycVerification);
            }
        } else {

            // An ID-document verification with no tier still goes to ID details, even after three
            // or more attempts.
            if (KycVerification.isIdDocumentType(kycVerification.documentType)
                    && kycVerification.tier == null) {
                flow.openIdDetails(kycVerification);
            } else {
                boolean phoneMissing = TorbeTiaFlow.isPhoneMissing(flow.activity);
                if (phoneMissing) {
                    RestrictLimitsDialog restrictDialog = RestrictLimitsDialog
                            .newInstance(15);
                    restrictDialog.setVerifyCallback(new UpdatePhoneLauncher(flow));
                    FragmentTransaction ft = flow.activity.getSupportFragmentManager().beginTransaction();
                    ft.add(restrictDialog, "restrict-upgrade-limits-fragment");
                    ft.commitAllowingStateLoss();
                } else {
                    submitted = true;
                    TorbeTiaClaimFragment.ClaimListener claimListener =
                            (TorbeTiaClaimFragment.ClaimListener) flow.listener;
                    claimListener.fragment.submitInput(claimListener.fragment.getMtcnText(),
                            claimListener.fragment.getAmountText());
                }
            }
        }
        // Every branch that does not submit also calls showError with a null message, after its
        // dialog or screen has been started.
        if (!submitted) {
            ((TorbeTiaClaimFragment.ClaimListener) this.flow.listener).showError(null);
        }
    }

    @Override
    public void onError(ApiErrorResponse response) {
        // A null response reaches showError as a null message, the same as on the non-submitting
        // success paths.
        TorbeTiaFlow.Listener listener = flow.listener;
        if (listener != null) {
            ((TorbeTiaClaimFragment.ClaimListener) listener)
                    .showError((response != null) ? response.getFirstMessage() : null);
        }
    }
}
