/*
 * Defines what the pay-bills home screen displays: per-section loading flags, the four section
 * lists, and refresh, empty and failure states. Its Listener is how the screen reports page
 * changes, outlet events, retries and category picks.
 */
package app.bills.ui.home;

import app.cashout.outlets.OutletGroup;
import app.model.favorite.Transaction;
import app.model.options.OptionSet;
import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface BillsView extends ListenerRegistry<BillsView.Listener> {
  void setLoading(boolean loading);
  void setPromosLoading(boolean loading);
  void setFavoriteBillersLoading(boolean loading);
  void setFeaturedOutletsLoading(boolean loading);
  void setOutletCategoriesLoading(boolean loading);

  void showPromos(List<OptionSet> promos);
  void showFavoriteBillers(List<Transaction> favoriteBillers);
  void showFeaturedOutlets(List<Outlet> outlets);
  void showOutletCategories(List<OutletGroup> categories);
  void setRefreshing(boolean refreshing);
  void setEmptyState(boolean visible);
  void setFailed(boolean visible);

  /**
   * Callbacks the view raises; an outlet event comes either with a resource id or with a ready
   * message string.
   */
  interface Listener {
    void onPageSelected(int position);
    void onEvent(Outlet outlet, int resourceId);
    void onEventMessage(Outlet outlet, String message);
    void onRetryClicked();
    void onCategorySelected(OutletGroup outletGroup);
  }
}
