/*
 * Contract for the outlets screen. The view shows outlet names, outlet lists or an error, and it
 * reports refresh, outlet-list changes and row binds to its registered callbacks.
 */
package pelbetec.outlets;

import android.widget.ImageView;

import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface OutletsView extends ListenerRegistry<OutletsView.OutletsViewCallback> {

    void showOutletNames(String[] visibleOutletNames);
    void showOutlets(List<Outlet> visibleOutlets);
    void showError(String error);


    interface OutletsViewCallback {
        void onRefresh();
        void onOutletsChanged(List<Outlet> outlets);
        void onOutletBound(ImageView photoView, ImageView tintView, ImageView logoView, Outlet outlet);
    }
}
