/*
 * Click listener that hands a fixed list, captured at construction, to every callback registered
 * on the outlets view.
 */
package pelbetec.outlets;

import android.view.View;

import com.braletix.coinsapp.services.pelbetec.view.listing.outlets.OutletsViewUiImpl;

import java.util.List;

public class OutletsSelectListener implements View.OnClickListener {

    public final OutletsViewUiImpl view;
    public final List outlets;

    public OutletsSelectListener(OutletsViewUiImpl view, List outlets) {
        this.view = view;
        this.outlets = outlets;
    }

    @Override
    public void onClick(View view) {
        // Each callback gets the same raw list instance, passed on unchecked as List<Outlet>.
        for (OutletsView.OutletsViewCallback callback : this.view.getListeners()) {
            callback.onOutletsChanged(outlets);
        }
    }
}
