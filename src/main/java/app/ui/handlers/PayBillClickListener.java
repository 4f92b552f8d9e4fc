package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.app.account.AppSession;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;

import f.r.a.b_2;

/**
 * Click handler for the empty bills-favorites state. It logs the click, then opens bill payment
 * with the session PIN read at click time.
 */
public class PayBillClickListener implements View.OnClickListener {

    public final FavoriteListFragment fragment;

    public PayBillClickListener(FavoriteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        b_2.b(fragment.getActivity()).a("Bill Favorites Empty_User Clicks Pay Bill",
                null, null);
        Intent intent = new Intent(fragment.getActivity(), PayBillsActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        fragment.startActivity(intent);
    }
}
