/*
 * Once the awaited task succeeds, sets the print QR card button's visibility on the wallet send
 * screen from the session's QR agent status. The boolean result itself is not read.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.WalletSendActivity;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class WalletSendVisibilityCallback implements ResultCallback<Boolean> {
    public final WalletSendActivity activity;
    public WalletSendVisibilityCallback(WalletSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        // The button is left untouched when the session has no QR agent key stored.
        if(AppSession.getInstance().hasQrcodeAgentKey(activity)) {
            //show the print QR card button only for QR code agents
            activity.printQrCard.setVisibility(AppSession.getInstance().isQrcodeAgent(activity) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        //ignore
    }
}
