/*
 * Handles the prompt dialog shown from CoinsProActivity: confirming records the send-funds
 * analytics event and opens CoinsProSendFundsActivity.
 */
package app.ui.handlers;

import android.content.Intent;

import com.braletix.coinsapp.views.CoinsProActivity;
import com.braletix.coinsapp.views.CoinsProSendFundsActivity;

import app.verification.dialogs.ResultPromptDialog;

import com.segment.analytics.Analytics;

public class SendFundsListener
    implements ResultPromptDialog.ResultPromptListener
{
    public final CoinsProActivity activity;

    public SendFundsListener(CoinsProActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Analytics.with(activity).track("Coins Pro_User Clicks Send Funds", null, null);
        Intent intent = new Intent(activity, CoinsProSendFundsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Dismissing leaves the user on CoinsProActivity and records no event.
     */
    @Override
    public void onDismiss() {
    }
}
