/*
 * Click handler on a red-envelope history header. It logs an "Ang Pao" analytics event, copies the
 * envelope's token to the clipboard as plain text, and confirms with a toast.
 */
package app.ui.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class CopyCodeClickListener implements View.OnClickListener {
    public final RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder host;

    public CopyCodeClickListener(RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder adapter) {
        host = adapter;
    }

    @Override
    public void onClick(View view) {
        // Every context here comes through host.adapter.activity, so the holder's adapter and
        // activity must both be set before the click.
        Analytics tracker = Analytics.with(host.adapter.activity);
        Properties analyticsParams = new Properties();
        analyticsParams.put("action", "User Copies Code");
        tracker.track("Ang Pao", analyticsParams, null);

        ((ClipboardManager) host.adapter.activity.getSystemService("clipboard"))
                .setPrimaryClip(ClipData.newPlainText("Ang Pao", host.adapter.activity.redEnvelope.token));
        // The clip's label is "Ang Pao" and its text is only the token.
        Toast.makeText(host.adapter.activity, "Copied to clipboard", Toast.LENGTH_LONG).show();
    }
}
