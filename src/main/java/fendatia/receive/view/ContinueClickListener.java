/*
 * Click handler that reports a continue tap to each registered ReceiveViewListener through the
 * shared share-or-continue callback, reaching the listeners via the view holder's adapter and view
 * UI.
 */
package fendatia.receive.view;

import android.view.View;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveViewUiImpl;

import java.util.Iterator;

public class ContinueClickListener implements View.OnClickListener {

  public final FendaTiaReceiveViewUiImpl.ContentAdapter.StatusViewHolder viewHolder;

  public ContinueClickListener(FendaTiaReceiveViewUiImpl.ContentAdapter.StatusViewHolder viewHolder) {
    this.viewHolder = viewHolder;
  }

  @Override
  public void onClick(View v) {
    // Share taps use the same callback, so a listener cannot tell from the call alone which of the
    // two buttons was pressed.
    if (viewHolder.contentAdapter.viewUi.hasListeners()) {
      Iterator it = viewHolder.contentAdapter.viewUi.getListeners().iterator();
      while (it.hasNext()) {
        ReceiveView.ReceiveViewListener listener = (ReceiveView.ReceiveViewListener) it.next();
        listener.onShareOrContinueClicked();
      }
    }
  }
}
