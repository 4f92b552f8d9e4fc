/*
 * Handles a tap on one document row by passing the row's key (the pair's first value) to the
 * listener of the adapter that owns the holder, and does nothing when that listener is null.
 */
package app.document.list;

import android.view.View;

import androidx.core.util.Pair;

public class DocumentClickListener implements View.OnClickListener {

    public final DocumentAdapter.DocumentViewHolder holder;
    public final Pair<String, String> item;

    public DocumentClickListener(DocumentAdapter.DocumentViewHolder holder, Pair<String, String> item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        DocumentAdapter.OnDocumentSelectListener listener = holder.getAdapter().listener;
        if (listener != null) {
            listener.onDocumentSelected(item.first);
        }
    }
}
