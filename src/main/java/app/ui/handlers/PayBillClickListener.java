/*
 * Button handler for the empty bills favorites screen. It logs an analytics event, then opens
 * PayBillsActivity from the fragment and passes the session PIN as the "pin" extra.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.mobile.core.account.AppSession;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;

import com.segment.analytics.Analytics;

public class PayBillClickListener implements View.OnClickListener {

    public final FavoriteListFragment fragment;

    public PayBillClickListener(FavoriteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.with(fragment.getActivity()).track("Bill Favorites Empty_User Clicks Pay Bill",
                null, null);
        // The fragment's activity is the intent's context, so this must run while the fragment is
        // attached.
        Intent intent = new Intent(fragment.getActivity(), PayBillsActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        fragment.startActivity(intent);
    }
}
