/*
 * Dialog button handler that dismisses the alert, then opens VerificationActivity for a result and
 * passes the current session PIN as the "pin" extra.
 */
package app.cashout.details.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import app.mobile.core.account.AppSession;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;
import com.braletix.coinsapp.views.VerificationActivity;

public class VerificationPromptClickListener implements DialogInterface.OnClickListener {

    public final CashOutActivity activity;

    public VerificationPromptClickListener(CashOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
        Intent intent = new Intent(activity, VerificationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        // Request code 0 is the value the activity receives in onActivityResult for this launch.
        activity.startActivityForResult(intent, 0);
    }
}
