/*
 * Receives the result of fetching a receive address for WalletReceiveActivity and first closes any
 * visible progress dialog. On success, the raw value is kept in walletAddress, while the shown
 * text drops a known scheme prefix, and a "?dt=" part is split off as a destination tag. On error,
 * one specific error code sends the user to wallet creation and finishes the activity; any other
 * error is shown with its message, or an empty one.
 */
package app.ui.handlers;

import android.text.TextUtils;

import com.braletix.coinsapp.views.WalletReceiveActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class GeneratedAddressCallback implements ResultCallback<String> {

    public final WalletReceiveActivity activity;

    public GeneratedAddressCallback(WalletReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<String> successResult) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // strip the URI scheme prefix from the displayed address
        String result = successResult.value;
        if (result.contains("bitcoincash:")) {
            // The substring offsets are the prefix lengths: "bitcoincash:" has 12 characters and
            // "bchtest:" has 8, so "bchtest:qabc" is shown as "qabc".
            result = result.substring(12);
        } else if (result.contains("bchtest:")) {
            result = result.substring(8);
        }
        activity.walletAddress = successResult.value;
        activity.viewUi.setWalletAddress(result);
        // split off the destination tag
        if (activity.walletAddress != null && activity.walletAddress.contains("?dt=")) {
            int index = activity.walletAddress.indexOf("?dt=");
            String address = activity.walletAddress.substring(0, index);
            // For "rAbc?dt=42" the index is 4, so the tag is "42" and the shown address becomes
            // "rAbc", replacing the text set above.
            String destinationTag = activity.walletAddress.substring(index + 4, activity.walletAddress.length());
            activity.viewUi.setDestinationTag(destinationTag);
            activity.viewUi.setWalletAddress(address);
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {

        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        if (errorResult.getCode() != null && errorResult.getCode().equals("crypto_account_does_not_have_external_eth_address")) {
            activity.openCreateWallet();
            activity.finish();
        } else {
            String message = "";
            if (!TextUtils.isEmpty(errorResult.getMessage())) {
                message = errorResult.getMessage();
            }
            activity.showFetchError(message, 1);
        }
    }

}
