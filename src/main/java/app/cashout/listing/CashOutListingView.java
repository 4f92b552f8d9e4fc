/*
 * Contract between the cash-out listing screen's view and its controller. The view shows
 * categories, promotions, grouped outlets, favourites, and the empty, retry, error, loading and
 * limits-reached states. It reports user actions back through registered Listener instances.
 */
package app.cashout.listing;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;
import app.cashout.outlets.OutletGroup;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface CashOutListingView extends ListenerRegistry<CashOutListingView.Listener> {

    void showEmpty();

    void showRetry();

    void showError();

    void setLoading(boolean isLoading);

    void hideContent();

    void showCategories(List<OutletCategoryDto> outlets);

    void showPromotions(List<DatedValue> outlets);

    void showGroups(String key, List<OutletGroup> outletGroups);

    void showOutlets(List<DatedValue> outlets);

    void showFavorites(List<Outlet> favorites);

    void showLimitsReached();

    /**
     * Callbacks the view sends to its registered listeners; onResult carries a key and a part
     * string.
     */
    interface Listener {

        void onConfirm();

        void onRefresh();

        void onCancel();

        void onBack();

        void onRetry();

        void onOutletSelected(Outlet outlet);

        void onGroupSelected(OutletGroup outletGroup);

        void onResult(String key, String part);
    }
}
