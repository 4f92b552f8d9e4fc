/*
 * Zip function that stamps each outlet with the expiry of the payment-account entry whose name
 * equals the outlet id. It changes the outlets in place and returns the same list.
 */
package app.cashout.sources;

import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;

import io.reactivex.functions.BiFunction;

import java.util.List;

public class AttachPaymentAccountsFunction implements BiFunction {

    @Override
    public Object apply(Object o, Object o2) {
        final List<Outlet> outlets = (List<Outlet>) o;
        final List<DatedValue> paymentAccounts = (List<DatedValue>) o2;
        // Every account is checked against every outlet. If two accounts share a name, the later
        // one's expiresAt wins, and unmatched outlets keep their value.
        for (DatedValue account : paymentAccounts) {
            for (int i = 0; i < outlets.size(); i++) {
                final Outlet outlet = outlets.get(i);
                if (account.name.equals(outlet.id)) {
                    outlet.lastUpdated = account.expiresAt;
                }
            }
        }
        return outlets;
    }
}
