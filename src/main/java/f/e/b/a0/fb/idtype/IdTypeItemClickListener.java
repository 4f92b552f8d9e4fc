/*
 * Row click handler created by IdTypeAdapter. On click it reaches the adapter through the holder
 * and reports the identity at the position captured at bind time to the adapter's listener.
 */
package f.e.b.a0.fb.idtype;

import android.view.View;

public class IdTypeItemClickListener implements View.OnClickListener {

    public final IdTypeAdapter.IdTypeViewHolder holder;
    public final int position;

    public IdTypeItemClickListener(IdTypeAdapter.IdTypeViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        IdTypeAdapter adapter = holder.adapter;
        adapter.listener.onIdTypeSelected(adapter.idTypes.get(position));
    }

}
