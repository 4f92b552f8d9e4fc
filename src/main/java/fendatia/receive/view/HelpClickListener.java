/*
 * Click handler that reports a help tap to every ReceiveViewListener registered on the view UI
 * reached through the status view holder's content adapter.
 */
package fendatia.receive.view;

import android.view.View;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveViewUiImpl;

import java.util.Iterator;

public class HelpClickListener implements View.OnClickListener {

  public final FendaTiaReceiveViewUiImpl.ContentAdapter.StatusViewHolder viewHolder;

  public HelpClickListener(FendaTiaReceiveViewUiImpl.ContentAdapter.StatusViewHolder viewHolder) {
    this.viewHolder = viewHolder;
  }

  @Override
  public void onClick(View v) {
    // The iteration is skipped when nothing is registered. An exception from one listener stops
    // the remaining ones from being called.
    if (viewHolder.contentAdapter.viewUi.hasListeners()) {
      Iterator it = viewHolder.contentAdapter.viewUi.getListeners().iterator();
      while (it.hasNext()) {
        ReceiveView.ReceiveViewListener listener = (ReceiveView.ReceiveViewListener) it.next();
        listener.onHelpClicked();
      }
    }
  }
}
