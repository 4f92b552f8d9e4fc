/*
 * Click handler for the share control in a red-envelope transaction header. It records an
 * analytics event, then opens the system share chooser with the envelope token as plain text.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class ShareCodeClickListener implements View.OnClickListener {
    public final RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder shareHolder;

    public ShareCodeClickListener(RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder shareHolder) {
        this.shareHolder = shareHolder;
    }

    @Override
    public void onClick(View v) {
        {
            // The activity is reached through the holder's adapter. The inner block only scopes
            // the analytics objects used for this single track call.
            Analytics tracker = Analytics.with(this.shareHolder.adapter.activity);
            Properties params = new Properties();
            params.put("action", "User Shares Code");

            tracker.track("Ang Pao", params, null);
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.shareHolder.adapter.activity.redEnvelope.token);
        this.shareHolder.adapter.activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
