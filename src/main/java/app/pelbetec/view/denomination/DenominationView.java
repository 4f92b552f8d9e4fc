/*
 * Defines the screen that shows a game's denominations: a loading state, the game header, the list
 * and an error state. Item listeners are registered through ListenerRegistry.
 */
package app.pelbetec.view.denomination;

import android.view.View;
import android.widget.ImageView;

import app.ui.card.ListenerRegistry;
import app.coins.pelbetec.featured.FeaturedGame;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;

import java.util.LinkedList;

public interface DenominationView extends ListenerRegistry<DenominationView.DenominationItemListener> {

    View createItemView(boolean pelbeTec);
    void showLoading();
    void showGame(Outlet outlet, FeaturedGame game, boolean cashPoint);

    /**
     * The pelbeTec flag given here matches the flag DenominationAdapter uses to pick its row
     * layout and amount format.
     */
    void showDenominations(LinkedList<Transaction> denominations, boolean pelbeTec);

    void showError();

    public interface DenominationItemListener {
        /**
         * The listener receives the chosen denomination together with several views from the
         * tapped row.
         */
        void onDenominationClick(ImageView tint, ImageView logo, ImageView photo, View photoBg, Transaction denomination);
        void onCancel();
    }

}
