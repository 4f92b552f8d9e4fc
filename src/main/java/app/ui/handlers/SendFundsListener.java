package app.ui.handlers;

import android.content.Intent;

import com.braletix.coinsapp.views.CoinsProActivity;
import com.braletix.coinsapp.views.CoinsProSendFundsActivity;

import app.verification.dialogs.ResultPromptDialog;

import f.r.a.b_2;
import f.r.a.q_2;
import f.r.a.t_2;

/**
 * Confirm logs the analytics event and then opens the send-funds screen. Dismiss does nothing.
 */
public class SendFundsListener
    implements ResultPromptDialog.ResultPromptListener
{
    public final CoinsProActivity activity;

    public SendFundsListener(CoinsProActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // The event is sent with no properties.
        b_2.b(activity).a("Coins Pro_User Clicks Send Funds", (t_2) null, (q_2) null);
        Intent intent = new Intent(activity, CoinsProSendFundsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onDismiss() {
    }
}
