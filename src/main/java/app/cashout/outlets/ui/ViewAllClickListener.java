/*
 * Handles the View All tap that CashOutOutletsViewImpl.showOutlets sets up when there are more
 * than eight outlets, passing the full outlet list to every callback.
 */
package app.cashout.outlets.ui;

import android.view.View;

import java.util.List;

public class ViewAllClickListener implements View.OnClickListener {
    public final CashOutOutletsViewImpl view;
    public final List outlets;

    public ViewAllClickListener(CashOutOutletsViewImpl view, List outlets) {
        this.view = view;
        this.outlets = outlets;
    }

    @Override
    public void onClick(View v) {
        // Listeners are fetched at click time, so callbacks registered after the button was set up
        // are still notified; each one gets the same list.
        for (CashOutOutletsView.Callback callback : view.getListeners())
            callback.onOtherOutletsClicked(outlets);
    }
}
