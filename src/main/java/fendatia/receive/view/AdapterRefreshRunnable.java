/*
 * Forces the recycler view's adapter to rebind every row when run. It throws NullPointerException
 * if no adapter is attached at that moment.
 */
package fendatia.receive.view;

import androidx.recyclerview.widget.RecyclerView;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveViewUiImpl;

public class AdapterRefreshRunnable implements Runnable {

  public final RecyclerView recyclerView;

  public AdapterRefreshRunnable(FendaTiaReceiveViewUiImpl.FooterOffsetDecoration decoration,
      RecyclerView recyclerView) {

    this.recyclerView = recyclerView;
  }

  @Override
  public void run() {
    recyclerView.getAdapter().notifyDataSetChanged();
  }
}
