/*
 * Handles the request that loads identity verification for the Western Union claim screen. onStart
 * shows a loading dialog, and onError hands the first error message to the screen. onSuccess
 * stores verification flags in the session, builds the list of blocking prompts, shows the first
 * one after sorting in the prompt container, and then dismisses the loading dialog. The flow's
 * listener and callback are cast to the claim fragment's types, so this class only works with that
 * fragment.
 */
package app.torbetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;
import app.wallet.card.prompt.ActionPromptItem;
import app.wallet.card.prompt.PromptItem;
import app.wallet.card.prompt.TextPromptItem;
import app.wallet.card.prompt.VerificationPromptController;

import wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WesternPromptCallback implements RequestCallbacks.ErrorListener {
    public final TorbeTiaFlow.Callback callback;
    public final TorbeTiaFlow flow;

    public WesternPromptCallback(TorbeTiaFlow torbeTiaFlow, TorbeTiaFlow.Callback callback) {
        this.flow = torbeTiaFlow;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        // With no listener set, no dialog is shown, and onSuccess later finds none to dismiss.
        TorbeTiaFlow.Listener listener = this.flow.listener;
        if (listener != null) {
            TorbeTiaClaimFragment.ClaimListener claimListener = (TorbeTiaClaimFragment.ClaimListener) listener;
            claimListener.fragment.loadingDialog = ProgressDialog.show(claimListener.fragment.getActivity(), null, "Loading");
        }
    }

    @Override
    public void onError(ApiErrorResponse apiErrorResponse) {
        TorbeTiaFlow.Listener listener = this.flow.listener;
        if (listener != null) {
            // A null response passes a null message to showError.
            String firstMessage = null;
            if (apiErrorResponse != null) {
                firstMessage = apiErrorResponse.getFirstMessage();
            }
            ((TorbeTiaClaimFragment.ClaimListener) listener).showError(firstMessage);
        }
    }

    @Override
    public void onSuccess(KycVerification verification) {
        // This refresh flag and the update flag below split the early attempts between them. With
        // fewer than 3 attempts, a missing address asks for a refresh and a present address asks
        // for an update, never both.
        boolean needsIdRefresh = verification.attempts < 3 && verification.isAddressMissing();
        AppSession.getInstance().setNeedsIdRefresh(this.flow.activity, needsIdRefresh);
        AppSession.getInstance().setIdentityRejected(this.flow.activity, "rejected".equals(verification.verificationState));
        AppSession.getInstance().setIdentityExpired(this.flow.activity, verification.expired);
        // The static flag is reset on each success, so a result from an earlier call does not
        // linger.
        TorbeTiaFlow.needsIdUpdate = false;
        if (verification.attempts < 3) {
            if (!verification.isAddressMissing()) {
                TorbeTiaFlow.needsIdUpdate = true;
            }
        } else if (KycVerification.isIdDocumentType(verification.documentType) && verification.tier == null) {
            TorbeTiaFlow.needsIdUpdate = true;
        }
        // The callback must be a ClaimCallback, or the cast fails.
        VerificationPromptController verificationPromptController = ((TorbeTiaClaimFragment.ClaimCallback) this.callback).fragment.promptController;
        // Keeps the previously shown item before verifyIdItem is replaced below; the display step
        // uses it to tell a first display from a repeat.
        verificationPromptController.verifyPhoneItem = verificationPromptController.verifyIdItem;
        verificationPromptController.identityVerification = verification;
        List<PromptItem> prompts = new ArrayList<>();
        // Each matching condition adds a prompt with its own type number. Several can apply at
        // once, and sorting decides which one is shown.
        if (TorbeTiaFlow.isUnderage(verificationPromptController.activity)) {
            prompts.add(new TextPromptItem(verificationPromptController.activity, 8, "This feature is available for customers over the age of 16 only"));
        }
        if (TorbeTiaFlow.isBusinessAccount(verificationPromptController.activity)) {
            prompts.add(new TextPromptItem(verificationPromptController.activity, 9, "This feature is available for personal accounts only"));
        }
        if (TorbeTiaFlow.isPhoneMissing(verificationPromptController.activity)) {
            prompts.add(new ActionPromptItem(verificationPromptController.activity, 1, "Please verify your mobile number", "After linking your phone, you can receive funds through Western Union", "Link Phone Number", verificationPromptController.verifyPhoneClick));
        }
        if (!TorbeTiaFlow.isSelfieVerified(verificationPromptController.activity) && !TorbeTiaFlow.isSelfiePending(verificationPromptController.activity)) {
            prompts.add(new ActionPromptItem(verificationPromptController.activity, 2, "Please complete your selfie verification", "Once approved, you can receive funds through Western Union", "Take Selfie", verificationPromptController.selfieClick));
        }
        if (!(TorbeTiaFlow.isVerified(verificationPromptController.activity) || TorbeTiaFlow.isIdentityPending(verificationPromptController.activity))) {
            prompts.add(new ActionPromptItem(verificationPromptController.activity, 3, "Please complete your ID verification", "Once approved, you can receive funds through Western Union", "Upload ID", verificationPromptController.verifyIdClick));
        }
        if (AppSession.getInstance().isIdentityExpired(verificationPromptController.activity)) {
            String uiMessageExpiredId = "Your ID on file with us has expired";
            prompts.add(new ActionPromptItem(verificationPromptController.activity, 5, uiMessageExpiredId, "To use this feature, please upload a current ID and provide some additional details", "Upload ID", verificationPromptController.verifyExpiredIdClick));
        }
        if (AppSession.getInstance().needsIdRefresh(verificationPromptController.activity)) {
            prompts.add(new ActionPromptItem(verificationPromptController.activity, 6, "Please refresh your ID verification to use this feature", "Please upload a current ID and provide additional verification details", "Upload ID", verificationPromptController.refreshClick));
        }
        if (TorbeTiaFlow.needsIdUpdate) {
            prompts.add(new ActionPromptItem(verificationPromptController.activity, 7, "Please refresh your ID verification to use this feature", "Please upload a current ID and provide additional verification details", "Update ID", verificationPromptController.retryClick));
        }
        // The review-wait message is shown when ID and selfie are both pending, or when one is
        // pending and the other is already verified.
        if (TorbeTiaFlow.isIdentityPending(verificationPromptController.activity) && TorbeTiaFlow.isSelfiePending(verificationPromptController.activity)
                || TorbeTiaFlow.isVerified(verificationPromptController.activity) && TorbeTiaFlow.isSelfiePending(verificationPromptController.activity)
                || TorbeTiaFlow.isIdentityPending(verificationPromptController.activity) && TorbeTiaFlow.isSelfieVerified(verificationPromptController.activity)) {
            prompts.add(new TextPromptItem(verificationPromptController.activity, 4, "To receive Western Union transfers, please wait for your verification to be approved", "Our team reviews verifications within 1 business day"));
        }
        // Sorted by PromptItem's own ordering, and only the first item is shown.
        Collections.sort(prompts);
        if (prompts.isEmpty() || prompts.size() < 1) {
            // With no prompts, the container is hidden and emptied, and the stored prompt type is
            // left unchanged.
            verificationPromptController.container.setVisibility(View.GONE);
            verificationPromptController.container.removeAllViews();
            verificationPromptController.verifyIdItem = null;
        } else {
            verificationPromptController.verifyIdItem = prompts.get(0);
            AppSession instance = AppSession.getInstance();
            Context context = verificationPromptController.activity;
            String accountId = instance.userId;
            // The last shown prompt type is remembered per account
            int activePrompt = context.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE)
                    .getInt(WalletUtils.sha256Hex(accountId) + ":WU_PROMPT_TYPE", 0);
            // The stored default of 0 is none of the type numbers passed to the prompts above, so
            // the first prompt for an account always counts as changed.
            PromptItem currentItem = verificationPromptController.verifyIdItem;
            if (currentItem != null) {
                // A changed type is stored and the container is cleared before the new prompt is
                // added. When the type is unchanged, the view is added only if no item was shown
                // on the previous run; otherwise the container is left as it is.
                if (activePrompt != currentItem.getType()) {
                    Context promptContext = verificationPromptController.activity;
                    int type = verificationPromptController.verifyIdItem.getType();
                    String promptAccountId = instance.userId;
                    SharedPreferences.Editor editor = promptContext.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", Context.MODE_PRIVATE).edit();
                    editor.putInt(WalletUtils.sha256Hex(promptAccountId) + ":WU_PROMPT_TYPE", type);
                    editor.apply();
                    verificationPromptController.container.setVisibility(View.VISIBLE);
                    verificationPromptController.container.removeAllViews();
                    verificationPromptController.container.addView(verificationPromptController.verifyIdItem.getView());
                } else if (verificationPromptController.verifyPhoneItem == null) {
                    verificationPromptController.container.setVisibility(View.VISIBLE);
                    verificationPromptController.container.addView(verificationPromptController.verifyIdItem.getView());
                }
            }
        }
        TorbeTiaFlow.Listener listener = this.flow.listener;
        if (listener != null) {
            TorbeTiaClaimFragment.ClaimListener claimListener = (TorbeTiaClaimFragment.ClaimListener) listener;
            // The dialog is dismissed only while it is showing and while the fragment's activity
            // exists and is not finishing.
            if (claimListener.fragment.loadingDialog != null && claimListener.fragment.loadingDialog.isShowing()) {
                if (!(claimListener.fragment.getActivity() == null || claimListener.fragment.getActivity().isFinishing())) {
                    claimListener.fragment.loadingDialog.dismiss();
                }
            }
        }
    }
}
