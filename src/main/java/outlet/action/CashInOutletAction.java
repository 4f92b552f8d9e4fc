/*
 * Handles confirmation of a cash-in outlet group by checking its first item against the current
 * session and opening one destination. The checks run in order: missing email, insufficient
 * verification level, the multi-outlet instructions flow, the single instructions screen, and
 * otherwise amount entry. Dismissal does nothing.
 */
package outlet.action;

import android.content.Intent;
import android.text.TextUtils;

import app.mobile.core.account.AppSession;
import app.cashout.outlets.OutletGroup;
import app.model.outlet.Outlet;
import app.verification.dialogs.ResultPromptDialog;

import com.braletix.coinsapp.services.cashin.listing.controller.OutletListActivity;
import com.braletix.coinsapp.services.cashin.view.details.CashInActivity;

import java.util.ArrayList;

public class CashInOutletAction implements ResultPromptDialog.ResultPromptListener {
    public final OutletListActivity activity;

    public final OutletGroup outlet;

    public CashInOutletAction(OutletListActivity activity, OutletGroup outlet) {
        this.activity = activity;
        this.outlet = outlet;
    }

    @Override
    public void onConfirm() {
        boolean emailRequired = outlet.getFirstItem().emailRequired;
        // The stored email counts as missing when it is null, the text "null" in any case, or
        // blank after trimming; the list then shows its empty state.
        if (emailRequired && ((AppSession.getInstance().getStoredEmail(activity) == null) || (AppSession.getInstance().getStoredEmail(activity).equalsIgnoreCase("null")) || (AppSession.getInstance().getStoredEmail(activity).trim().isEmpty()))) {
            activity.listView.showEmpty();
        }  else {
            // Only a level above both the session level and 1 blocks, so an item at level 1 never
            // shows the limit prompt, even for a level-0 session.
            if (outlet.getFirstItem().verificationLevel > AppSession.getInstance().verificationLevel && outlet.getFirstItem().verificationLevel > 1) {
                activity.listView.showLimit(outlet.getFirstItem().verificationLevel);
            } else if (outlet.getFirstItem().details != null  && outlet.getFirstItem().paymentMethod != null && outlet.getFirstItem().paymentMethod.equals("instructions_only") && outlet.items != null) {
                Intent intent = new Intent(activity, CashInActivity.class);
                ArrayList<Outlet> outletItems = new ArrayList<>();
                outletItems.addAll(outlet.items);
                intent.putExtra("outlets", outletItems);
                activity.startActivity(intent);
            } else if (outlet.getFirstItem().paymentMethod != null && outlet.getFirstItem().paymentMethod.equals("instructions_only") && !TextUtils.isEmpty(outlet.getFirstItem().instructions)) {
                    activity.startInstructionsOnly(outlet.getFirstItem());
            } else {
                activity.startCashInAmount(outlet.getFirstItem());
            }
        }
    }

    @Override
    public void onDismiss() {
        // do nothing
    }
}
