/*
 * Dialog button handler that dismisses the cancel dialog held by the given SentRequestAdapter
 * whichever button is clicked.
 */
package app.feed;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public final SentRequestAdapter adapter;

    public DismissClickListener(SentRequestAdapter sentRequestAdapter) {
        this.adapter = sentRequestAdapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.adapter.cancelDialog.dismiss();
    }
}
