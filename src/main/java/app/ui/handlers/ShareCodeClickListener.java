package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

import f.r.a.b_2;
import f.r.a.t_2;

/**
 * Shares the red envelope token as plain text through the system chooser, after logging a "User
 * Shares Code" event.
 */
public class ShareCodeClickListener implements View.OnClickListener {
    public final RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder shareHolder;

    public ShareCodeClickListener(RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder shareHolder) {
        this.shareHolder = shareHolder;
    }

    @Override
    public void onClick(View v) {
        {
            // Logged before the chooser opens, so the event counts taps even when the user backs
            // out of sharing.
            b_2 tracker = b_2.b(this.shareHolder.adapter.activity);
            t_2 params = new t_2();
            params.b.put("action", "User Shares Code");

            tracker.a("Ang Pao", params, null);
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.shareHolder.adapter.activity.redEnvelope.token);
        this.shareHolder.adapter.activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
