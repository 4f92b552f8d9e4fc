/*
 * Runs when the user confirms a result prompt for a chosen outlet. It either sends the user to the
 * CoinsProActivity screen first or opens CashOutAmountActivity to start paying the outlet. The
 * branch depends on PayBillsActivity.checkBillsPaymentExchange for this outlet and on the
 * session's pro whitelist status. A non-empty favoriteId marks the payment as coming from a
 * favorite, and dismissing the prompt does nothing.
 */
package app.outlets.payBills.listing;

import android.content.Intent;
import android.text.TextUtils;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.CoinsProActivity;

import app.mobile.core.account.AppSession;
import app.cashout.outlets.OutletGroup;
import app.model.outlet.Outlet;
import app.verification.dialogs.ResultPromptDialog;

public class PayBillsOutletAction implements ResultPromptDialog.ResultPromptListener {

    public final PayBillsActivity activity;

    public final Outlet outlet;

    /**
     * Null or empty means the payment is not a favorite, since TextUtils.isEmpty treats both the
     * same.
     */
    public final String favoriteId;

    public PayBillsOutletAction(final PayBillsActivity activity, final Outlet outlet,
            final String favoriteId) {
        this.activity = activity;
        this.outlet = outlet;
        this.favoriteId = favoriteId;
    }

    @Override
    public void onConfirm() {
        final boolean isAboutToCreateBillsPayment = PayBillsActivity.checkBillsPaymentExchange(activity, outlet);
        final boolean hasCoinsProWhitelisting = AppSession.getInstance().isProWhitelisted(activity);

        // The user is diverted only when the check is true and the session is not whitelisted;
        // otherwise payment starts directly.
        if (isAboutToCreateBillsPayment && !hasCoinsProWhitelisting) {
            final Intent intent = new Intent(activity, CoinsProActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            // Both branches use request code 1, so the activity's result handler sees the same
            // code from either screen.
            activity.startActivityForResult(intent, 1);
        }
        else {
            // The outlet is wrapped in an OutletGroup so it can travel as the outlet_group extra.
            final OutletGroup outletGroup = new OutletGroup(outlet);
            final String favoriteSellOrderId;
            final boolean isFavorite;
            if (!TextUtils.isEmpty(favoriteId)) {
                isFavorite = true;
                favoriteSellOrderId = favoriteId;
            }
            else {
                isFavorite = false;
                favoriteSellOrderId = null;
            }
            // Start the payment process
            final Intent intent = new Intent(activity, CashOutAmountActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("mode", 3);
            intent.putExtra("outlet_group", outletGroup);
            intent.putExtra("isFavorite", isFavorite);
            intent.putExtra("isNationalQr", false);
            // For non-favorites the favoriteSellOrderId extra is left out entirely rather than
            // sent as null.
            if (favoriteSellOrderId != null) {
                intent.putExtra("favoriteSellOrderId", favoriteSellOrderId);
            }
            activity.startActivityForResult(intent, 1);
            // Must follow the start call to affect this transition. The slide animation applies
            // only to the payment screen.
            activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

    @Override
    public void onDismiss() {

    }
}
