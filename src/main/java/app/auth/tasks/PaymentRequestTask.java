/*
 * On subscription it builds a parameter map from the BuyOrder held by paymentStore. It resets the
 * holder when the map differs from the params stored last time, then stores the new map. It sends
 * the order request with the attempt number and the tracker's device id, and emits the request's
 * Boolean result.
 */
package app.auth.tasks;

import android.content.Context;

import app.account.BuyOrder;
import app.account.ModelHolder;
import app.account.OrderHolder;
import app.base.task.BaseRequest;
import app.model.outlet.Outlet;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class PaymentRequestTask extends BaseRequest<Boolean> {

    public final OrderHolder paymentStore;
    public int attempt;

    public PaymentRequestTask(Context context, OrderHolder paymentStore) {
        this.paymentStore = paymentStore;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {

            ModelHolder orderHolder = paymentStore;
            // Copied when the callable runs, so the value emitted is the one set just before
            // subscription.
            final int attempt = this.attempt;

            BuyOrder order = (BuyOrder) orderHolder.getModel();

            // Null fields are skipped, so a key is present only when its value exists, and two
            // orders with the same non-null values give equal maps.
            Map<String, String> p = new HashMap<>();

            if (order.currency != null) {
                p.put("currency", order.currency);
            }
            if (order.currencyAmount != null) {
                p.put("currencyAmount", order.currencyAmount);
            }
            if (order.btcAmount != null) {
                p.put("btcAmount", order.btcAmount);
            }
            Outlet pm = order.paymentMethodInfo;
            if (pm != null) {
                p.put("paymentMethod", pm.id);
            }

            if (order.getWalletAddress() != null) {
                p.put("targetWallet", order.getWalletAddress());
            }
            if (order.getTargetAccountId() != null) {
                p.put("targetAccountId", order.getTargetAccountId());
            }

            if (order.getPaymentConfirmationCode() != null) {
                p.put("payment_confirmation_code", order.getPaymentConfirmationCode());
            }

            // Reset happens only when params were stored before and differ; for example, a changed
            // currencyAmount resets the holder, while an identical resend keeps its state.
            if (orderHolder.getParams() != null
                    && !p.equals(orderHolder.getParams())) {
                orderHolder.reset();
            }

            orderHolder.params.clear();
            orderHolder.params.putAll(p);
            // The model is fetched again here, after any reset, instead of reusing order.
            return ((BuyOrder) orderHolder.getModel()).sendRequest(attempt,
                    orderHolder.tracker.deviceId);
        });
    }

}
