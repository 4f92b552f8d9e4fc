package app.ui.handlers;

import app.account.RecipientProfile;
import app.base.task.Result;
import app.base.task.ResultCallback;

import wallet.util.WalletUtils;

import com.braletix.coinsapp.views.SendBitcoinActivity;

public class SendBitcoinCallback implements ResultCallback<RecipientProfile> {
    public final SendBitcoinActivity activity;

    public SendBitcoinCallback(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<RecipientProfile> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // The result is kept both on the activity and in WalletUtils.recipientProfile.
        activity.recipientProfile = result.value;

        WalletUtils.recipientProfile = activity.recipientProfile;

        // handleAddressResult receives 1 or -1 from the internal flag here. On error it receives -2
        // for code "network" and 0 for anything else.
        int flag = WalletUtils.recipientProfile.internal ? 1 : -1;
        activity.handleAddressResult(flag);
    }

    @Override
    public void onError(Result.ErrorResult result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // getCode() must be non-null.
        int flag = result.getCode().equals("network") ? -2 : 0;
        activity.handleAddressResult(flag);
    }
}
