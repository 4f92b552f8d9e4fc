/*
 * Runnable that tells the given RecyclerView's current adapter that all its data changed; it
 * expects an adapter to be set by the time run is called.
 */
package app.ui.handlers;

import androidx.recyclerview.widget.RecyclerView;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

public class NotifyAdapterRunnable implements Runnable {

    public final RecyclerView recyclerView;

    public NotifyAdapterRunnable(RedEnvelopeTransactionActivity.LastItemOffsetDecoration listHolder, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
