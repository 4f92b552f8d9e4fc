/*
 * Once the user passes verification, opens the phone-update screen from the flow's activity. It
 * passes the session pin and a flag asking that screen to return to the main wallets screen
 * afterwards.
 */
package app.torbetia;

import android.content.Intent;

import app.mobile.core.account.AppSession;
import app.limits.dialog.RestrictLimitsDialog.VerifyCallback;

import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;

public class UpdatePhoneLauncher implements VerifyCallback {
    public final TorbeTiaFlow flow;

    public UpdatePhoneLauncher(TorbeTiaFlow torbeTiaFlow) {
        this.flow = torbeTiaFlow;
    }

    @Override
    public void onVerified() {
        Intent intent = new Intent(this.flow.activity, UpdatePhoneActivity.class);
        intent.putExtra("EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN", true);
        intent.putExtra("pin", AppSession.getInstance().pin);
        this.flow.activity.startActivity(intent);
    }
}
