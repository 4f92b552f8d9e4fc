/*
 * Turns the result of the wallet address lookup into a code for
 * SendBitcoinActivity.handleAddressCheck. Both the success and error paths first dismiss the
 * progress dialog if it is showing.
 */
package app.ui.handlers;

import com.braletix.coinsapp.core.wallet.data.network.response.WalletAddressResponse;
import com.braletix.coinsapp.views.SendBitcoinActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class WalletAddressCallback implements ResultCallback<WalletAddressResponse> {

    public final SendBitcoinActivity activity;

    public WalletAddressCallback(SendBitcoinActivity activity) {this.activity = activity;}

    @Override public void onSuccess(Result.SuccessResult<WalletAddressResponse> result) {

        // Dismisses only when the dialog exists and is showing, and the activity is not finishing.
        if (activity.progressDialog != null && (!(activity.isFinishing()) && activity.progressDialog.isShowing())) {
            activity.progressDialog.dismiss();
        }

        WalletAddressResponse addressResponse = result.value;
        // 1 = internal address, -1 = any other address
        int addressCheckCode = addressResponse.isInternal() ? 1 : -1;
        // Success always passes the response along with its code.
        activity.handleAddressCheck(addressCheckCode, addressResponse);
    }

    @Override public void onError(Result.ErrorResult error) {

        if (activity.progressDialog != null && (!(activity.isFinishing()) && activity.progressDialog.isShowing())) {
            activity.progressDialog.dismiss();
        }

        // -2 = network failure, 0 = any other failure
        int addressCheckCode = error.getCode().equals("network") ? -2 : 0;
        // Errors pass no response, so handleAddressCheck receives null for codes -2 and 0.
        activity.handleAddressCheck(addressCheckCode, null);
    }
}
