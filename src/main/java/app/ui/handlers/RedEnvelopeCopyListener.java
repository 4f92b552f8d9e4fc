/*
 * Copies the red envelope's token to the system clipboard when tapped, and confirms with a long
 * toast.
 */
package app.ui.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

public class RedEnvelopeCopyListener implements View.OnClickListener {
    private final RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder transactionActivityHolder;

    public RedEnvelopeCopyListener(RedEnvelopeTransactionActivity.RedEnvelopeContentAdapter.HistoryHeaderViewHolder transactionActivityHolder) {
        this.transactionActivityHolder = transactionActivityHolder;
    }

    @Override
    public void onClick(View v) {
        // The activity is reached through the holder's adapter. "clipboard" is the value of
        // Context.CLIPBOARD_SERVICE, which is what the ClipboardManager cast relies on.
        ClipboardManager clipboard = (ClipboardManager) transactionActivityHolder.adapter.activity.getSystemService("clipboard");
        // "Ang Pao" is only the clip's label; the copied text is the token alone.
        clipboard.setPrimaryClip(ClipData.newPlainText("Ang Pao", transactionActivityHolder.adapter.activity.redEnvelope.token));
        Toast.makeText(transactionActivityHolder.adapter.activity, "Copied to clipboard", Toast.LENGTH_LONG).show();
    }
}
