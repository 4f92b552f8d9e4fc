package app.torbetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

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

/**
 * Handles the identity verification request for the Western Union claim screen. It shows a loading
 * dialog, reports errors, and picks the single prompt to show.
 */
public class WesternPromptCallback implements RequestCallbacks.ErrorListener {
    public final TorbeTiaFlow.Callback presenter;
    public final TorbeTiaFlow wallet;

    public WesternPromptCallback(TorbeTiaFlow torbeTiaFlow, TorbeTiaFlow.Callback callback) {
        this.wallet = torbeTiaFlow;
        this.presenter = callback;
    }

    @Override
    public void onStart() {
        // The listener must be a ClaimListener, because any other type fails the cast. With no
        // listener, no dialog is shown.
        TorbeTiaFlow.Listener listener = this.wallet.listener;
        if (listener != null) {
            TorbeTiaClaimFragment.ClaimListener claimListener = (TorbeTiaClaimFragment.ClaimListener) listener;
            claimListener.fragment.loadingDialog = ProgressDialog.show(claimListener.fragment.getActivity(), null, "Loading");
        }
    }

    @Override
    public void onError(ApiErrorResponse apiErrorResponse) {
        TorbeTiaFlow.Listener listener = this.wallet.listener;
        if (listener != null) {
            String firstMessage = null;
            // A null error response still reaches showError, with a null message.
            if (apiErrorResponse != null) {
                firstMessage = apiErrorResponse.getFirstMessage();
            }
            ((TorbeTiaClaimFragment.ClaimListener) listener).showError(firstMessage);
        }
    }

    @Override
    public void onSuccess(KycVerification verification) {
        // A refresh is needed only while fewer than 3 attempts are used and the address is
        // missing. For example, 2 attempts with no address sets this to true.
        boolean needsIdRefresh = verification.attempts < 3 && verification.isAddressMissing();
        AppSession.getInstance().setNeedsIdRefresh(this.wallet.activity, needsIdRefresh);
        // The literal is compared first, so a null state counts as not rejected.
        AppSession.getInstance().setIdentityRejected(this.wallet.activity, "rejected".equals(verification.verificationState));
        AppSession.getInstance().setIdentityExpired(this.wallet.activity, verification.expired);
        // The static flag is cleared first so a result from an earlier account or call cannot
        // carry over.
        TorbeTiaFlow.flagSet = false;
        // With fewer than 3 attempts, exactly one of the refresh flag and this flag ends up true,
        // depending on the address. With 3 or more, this flag is set only for an ID document that
        // has no tier.
        if (verification.attempts < 3) {
            if (!verification.isAddressMissing()) {
                TorbeTiaFlow.flagSet = true;
            }
        } else if (KycVerification.isIdDocumentType(verification.documentType) && verification.tier == null) {
            TorbeTiaFlow.flagSet = true;
        }
        // The presenter must be a ClaimCallback, or the cast fails.
        VerificationPromptController verificationPromptController = ((TorbeTiaClaimFragment.ClaimCallback) this.presenter).fragment.notificationHelper;
        // This keeps the prompt shown last time before it is replaced below. A null here later
        // means nothing was shown yet.
        verificationPromptController.verifyPhoneItem = verificationPromptController.verifyIdItem;
        verificationPromptController.identityVerification = verification;
        List<PromptItem> arrayList = new ArrayList<>();
        if (TorbeTiaFlow.isIdExpiringSoon(verificationPromptController.activity)) {
            arrayList.add(new TextPromptItem(verificationPromptController.activity, 8, "This feature is available for customers over the age of 16 only"));
        }
        if (TorbeTiaFlow.isFeatureAllowed(verificationPromptController.activity)) {
            arrayList.add(new TextPromptItem(verificationPromptController.activity, 9, "This feature is available for personal accounts only"));
        }
        if (TorbeTiaFlow.isIdMissing(verificationPromptController.activity)) {
            arrayList.add(new ActionPromptItem(verificationPromptController.activity, 1, "Please verify your mobile number", "After linking your phone, you can receive funds through Western Union", "Link Phone Number", verificationPromptController.verifyPhoneClick));
        }
        if (!TorbeTiaFlow.isWuBlocked(verificationPromptController.activity) && !TorbeTiaFlow.isWuLimited(verificationPromptController.activity)) {
            arrayList.add(new ActionPromptItem(verificationPromptController.activity, 2, "Please complete your selfie verification", "Once approved, you can receive funds through Western Union", "Take Selfie", verificationPromptController.selfieClick));
        }
        if (!(TorbeTiaFlow.isWuReady(verificationPromptController.activity) || TorbeTiaFlow.isWuEnabled(verificationPromptController.activity))) {
            arrayList.add(new ActionPromptItem(verificationPromptController.activity, 3, "Please complete your ID verification", "Once approved, you can receive funds through Western Union", "Upload ID", verificationPromptController.verifyIdClick));
        }
        // This reads back the expiry value stored a few lines above.
        if (AppSession.getInstance().isIdentityExpired(verificationPromptController.activity)) {
            String uiMessageExpiredId = "Your ID on file with us has expired";
            arrayList.add(new ActionPromptItem(verificationPromptController.activity, 5, uiMessageExpiredId, "To use this feature, please upload a current ID and provide some additional details", "Upload ID", verificationPromptController.verifyExpiredIdClick));
        }
        if (AppSession.getInstance().needsIdRefresh(verificationPromptController.activity)) {
            arrayList.add(new ActionPromptItem(verificationPromptController.activity, 6, "Please refresh your ID verification to use this feature", "Please upload a current ID and provide additional verification details", "Upload ID", verificationPromptController.refreshClick));
        }
        if (TorbeTiaFlow.flagSet) {
            arrayList.add(new ActionPromptItem(verificationPromptController.activity, 7, "Please refresh your ID verification to use this feature", "Please upload a current ID and provide additional verification details", "Update ID", verificationPromptController.retryClick));
        }
        // The waiting notice appears when the account is enabled or ready but limited, or enabled
        // but blocked.
        if (TorbeTiaFlow.isWuEnabled(verificationPromptController.activity) && TorbeTiaFlow.isWuLimited(verificationPromptController.activity)
                || TorbeTiaFlow.isWuReady(verificationPromptController.activity) && TorbeTiaFlow.isWuLimited(verificationPromptController.activity)
                || TorbeTiaFlow.isWuEnabled(verificationPromptController.activity) && TorbeTiaFlow.isWuBlocked(verificationPromptController.activity)) {
            arrayList.add(new TextPromptItem(verificationPromptController.activity, 4, "To receive Western Union transfers, please wait for your verification to be approved", "Our team reviews verifications within 1 business day"));
        }
        // After sorting, only the first item is ever displayed.
        Collections.sort(arrayList);
        if (arrayList.isEmpty() || arrayList.size() < 1) {
            // 8 is View.GONE, so the area takes no space when there is no prompt.
            verificationPromptController.container.setVisibility(8);
            verificationPromptController.container.removeAllViews();
            verificationPromptController.verifyIdItem = null;
        } else {
            verificationPromptController.verifyIdItem = arrayList.get(0);
            AppSession instance = AppSession.getInstance();
            Context context = verificationPromptController.activity;
            String accountId = instance.userId;
            // The last shown prompt type is remembered per account
            int activePrompt = context.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", 0)
                    .getInt(WalletUtils.sha256Hex(accountId) + ":WU_PROMPT_TYPE", 0);
            PromptItem currentItem = verificationPromptController.verifyIdItem;
            if (currentItem != null) {
                // When the type changes, it is stored and the container is rebuilt. The apply call
                // writes in the background.
                if (activePrompt != currentItem.getType()) {
                    Context context9 = verificationPromptController.activity;
                    int type = verificationPromptController.verifyIdItem.getType();
                    String accountId2 = instance.userId;
                    SharedPreferences.Editor editor = context9.getSharedPreferences("com.braletix.asia.coinslibrary.DEVICE_PREFS", 0).edit();
                    editor.putInt(WalletUtils.sha256Hex(accountId2) + ":WU_PROMPT_TYPE", type);
                    editor.apply();
                    verificationPromptController.container.setVisibility(0);
                    verificationPromptController.container.removeAllViews();
                    verificationPromptController.container.addView(verificationPromptController.verifyIdItem.getView());
                } else if (verificationPromptController.verifyPhoneItem == null) {
                    verificationPromptController.container.setVisibility(0);
                    verificationPromptController.container.addView(verificationPromptController.verifyIdItem.getView());
                }
            }
        }
        TorbeTiaFlow.Listener listener = this.wallet.listener;
        if (listener != null) {
            TorbeTiaClaimFragment.ClaimListener claimListener = (TorbeTiaClaimFragment.ClaimListener) listener;
            // The dialog is dismissed only while showing and while the activity is alive.
            // Dismissing against a finishing activity can throw.
            if (claimListener.fragment.loadingDialog != null && claimListener.fragment.loadingDialog.isShowing()) {
                if (!(claimListener.fragment.getActivity() == null || claimListener.fragment.getActivity().isFinishing())) {
                    claimListener.fragment.loadingDialog.dismiss();
                }
            }
        }
    }
}
