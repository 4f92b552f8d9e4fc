/*
 * Turns the result of a recipient lookup for SendBitcoinActivity into a status code for
 * handleScanResult, after closing any progress dialog that is still showing. Success codes come
 * from the recipient's internal flag, and errors map to -2 for "network" and 0 for any other code.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.SendBitcoinActivity;

import wallet.util.WalletUtils;

import app.account.RecipientProfile;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class SendBitcoinScanCallback implements ResultCallback<RecipientProfile> {

    public final SendBitcoinActivity activity;

    public SendBitcoinScanCallback(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<RecipientProfile> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // Assigned before handleScanResult is called, so the profile is already in place when that
        // handler runs.
        activity.recipientProfile = result.value;
        // The recipient is also stored in the shared WalletUtils.recipientProfile field.
        WalletUtils.recipientProfile = activity.recipientProfile;
        // An internal recipient passes 1 and any other recipient passes -1.
        activity.handleScanResult(activity.recipientProfile.internal ? 0x00000001 : 0xffffffff);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // Any error code other than "network", for example "timeout", maps to 0.
        activity.handleScanResult(error.getCode().equals("network") ? -2 : 0);
    }
}
