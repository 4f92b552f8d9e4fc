/*
 * Forwards a tap on a denomination row to the adapter's selection listener. It passes the item at
 * the position recorded when the row was bound, along with the row's photo view.
 */
package app.pelbetec.view.denomination;

import android.view.View;
import android.widget.ImageView;

import app.model.outlet.Transaction;

public class DenominationClickHandler implements View.OnClickListener {

    public final int position;
    public final DenominationAdapter.DenominationViewHolder viewHolder;

    public DenominationClickHandler(
            DenominationAdapter.DenominationViewHolder viewHolder,
            int position) {

        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        //listener
        DenominationAdapter.DenominationSelectionListener listener = viewHolder.adapter.listener;
        ImageView photoView = viewHolder.photo;
        // get on a LinkedList walks from one end of the list, and it throws
        // IndexOutOfBoundsException if the list has shrunk below the recorded position.
        Transaction denomination = viewHolder.adapter.denominations.get(position);
        // the host screen passes the click on to its registered item listeners
        listener.onDenominationClick(denomination, photoView);
    }
}
