/*
 * Declares the outlet picker's screen contract. Callers switch it between loading, content, error,
 * list and empty states, and register OutletSelectListener instances for outlet clicks, retry,
 * adding an outlet and account verification.
 */
package app.outlets.select;

import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface OutletSelectView extends ListenerRegistry<OutletSelectView.OutletSelectListener> {

  void showLoading();

  void showContent();

  void showError();

  void showOutlets(List<Outlet> outlets);

  void showEmpty();

  interface OutletSelectListener {

    void onOutletClick(Outlet outlet);

    void onRetry();

    void onAddOutlet();

    void onVerifyAccount();
  }
}
