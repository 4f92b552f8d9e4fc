/*
 * Shows a list of key/label pairs as tappable rows in a RecyclerView. Each row displays the pair's
 * second value, and a tap reports the first value to the listener the adapter was built with. Rows
 * are inflated from one item layout, and the click handler finds the listener again through the
 * holder's enclosing adapter.
 */
package app.document.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter {

    /**
     * Each pair holds the key first and the display text second. The list is stored as given
     * rather than copied, so changes to it show only after a notify call.
     */
    public final List<Pair<String, String>> documents;
    /**
     * May be null; DocumentClickListener checks it before calling it.
     */
    public final OnDocumentSelectListener listener;

    public DocumentAdapter(List<Pair<String, String>> list, OnDocumentSelectListener listener) {
        this.documents = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocumentViewHolder documentHolder = (DocumentViewHolder) holder;
        Pair<String, String> item = documents.get(position);
        documentHolder.label.setText(item.second);
        // A new click listener is set on every bind, which replaces the one left from the previous
        // item when a holder is recycled.
        documentHolder.label.setOnClickListener(new DocumentClickListener(documentHolder, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_id_type, parent, false);
        return new DocumentViewHolder(view);
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public DocumentViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.itemlabel);
        }

        public DocumentAdapter getAdapter() {
            return DocumentAdapter.this;
        }
    }

    public interface OnDocumentSelectListener {
        void onDocumentSelected(String key);
    }
}
