/*
 * Click handler that reports a dismiss tap to each registered ReceiveViewListener through the
 * shared dismiss-or-retry callback, reaching them via the view holder's adapter and view UI.
 */
package fendatia.receive.view;

import android.view.View;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveViewUiImpl;

import java.util.Iterator;

public class DismissClickListener implements View.OnClickListener {

  public final FendaTiaReceiveViewUiImpl.ContentAdapter.StatusViewHolder viewHolder;

  public DismissClickListener(FendaTiaReceiveViewUiImpl.ContentAdapter.StatusViewHolder viewHolder) {
    this.viewHolder = viewHolder;
  }

  @Override
  public void onClick(View v) {
    // Retry taps fire the same callback, so listeners cannot tell the two buttons apart from the
    // call itself.
    if (viewHolder.contentAdapter.viewUi.hasListeners()) {
      Iterator it = viewHolder.contentAdapter.viewUi.getListeners().iterator();
      while (it.hasNext()) {
        ReceiveView.ReceiveViewListener listener = (ReceiveView.ReceiveViewListener) it.next();
        listener.onDismissOrRetryClicked();
      }
    }
  }
}
