/*
 * RecyclerView adapter that shows one row per identity, labelled with the identity's number field.
 * The list is filled once from the map's values in the map's iteration order and can be re-sorted
 * by number. When a selection listener is set, binding attaches an IdTypeItemClickListener
 * carrying the holder and position. On click, that listener reports the identity at that position
 * back to this adapter's listener.
 */
package f.e.b.a0.fb.idtype;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.verification.Identity;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class IdTypeAdapter extends RecyclerView.Adapter {

    public interface OnIdTypeSelectedListener {
        public void onIdTypeSelected(Identity idType);
    }

    public OnIdTypeSelectedListener listener;

    public List<Identity> idTypes = new ArrayList<>();

    public IdTypeAdapter(LinkedHashMap<String, Identity> idTypes) {
        this.idTypes.addAll(idTypes.values());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = StringUtil.inflate(parent, R.layout.item_id_type, parent, false);
        IdTypeViewHolder holder = new IdTypeViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IdTypeViewHolder holder = (IdTypeViewHolder) viewHolder;
        Identity item = idTypes.get(position);
        holder.label.setText(item.number);
        // The listener is checked at bind time, so one set later reaches a row only when that row
        // is bound again; a reused holder keeps any click handler from an earlier bind.
        if (listener != null) {
            holder.label.setOnClickListener(new IdTypeItemClickListener(
                    holder,
                    position
            ));
        }
    }

    @Override
    public int getItemCount() {
        return idTypes.size();
    }

    public final void sortIdTypes() {
        // Sorts in place by number using String.compareTo, which is case-sensitive and orders by
        // character code.
        Collections.sort(idTypes, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Identity p1 = (Identity) o1;
                Identity p2 = (Identity) o2;
                return p1.number.compareTo(p2.number);
            }
        });
    }

    public void setListener(OnIdTypeSelectedListener listener) {
        this.listener = listener;
    }

    public class IdTypeViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        // The adapter that created this holder; used by the item click listener.
        final IdTypeAdapter adapter = IdTypeAdapter.this;

        public IdTypeViewHolder(View v) {
            super(v);
            this.label = (TextView) v.findViewById(R.id.itemlabel);
        }

    }

}
