/*
 * Contract between the outlet list screen and its presenters. The view displays outlet groups with
 * flags, categories, beneficiaries, options, summaries, payees, and limit, error, empty and
 * loading states, and it registers OutletListPresenter listeners. Those listeners receive
 * navigation and selection requests: opening a category's outlet list, choosing a group or an
 * outlet by object or id, refreshing, closing, and opening verification or email update.
 */
package outlet.view;

import app.cashout.outlets.OutletGroup;
import app.model.options.OptionSet;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import java.util.List;

public interface OutletListView extends ListenerRegistry<OutletListView.OutletListPresenter> {
    void showOutletGroups(String title, List<OutletGroup> groups, List<String> flags);

    void showCategories(List<OutletCategoryDto> dtos);

    void showBeneficiaries(List<OptionSet> beneficiaries);

    void setLoading(boolean loading);

    void showOptions(List<DatedValue> options);

    void showSummary(List<DatedValue> summary);

    void showPayees(List<Outlet> outlet);

    void showLimit(int verificationLevel);

    void showError();

    void showEmpty();

    interface OutletListPresenter {
        void openVerification();

        void onClose();

        void refreshOutlets();

        void openOutletList(String categoryId, String outletType, String categoryName);

        void onOutletGroupSelected(OutletGroup outlet);

        void selectOutlet(String outletId);

        void onOutletSelected(Outlet outlet);

        void openUpdateEmail();
    }
}
