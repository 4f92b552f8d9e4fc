/*
 * Sends a reminder for one payment request by posting a one-entry body keyed "payment_request"
 * with paymentRequestId, then emits true when the call completes; errors pass through and are
 * never turned into false.
 */
package app.wallet.account;

import app.base.task.BaseRequest;
import app.wallet.network.PaymentApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class SendReminderUseCase extends BaseRequest<Boolean> {

    public String paymentRequestId;
    public final PaymentApi api;

    public SendReminderUseCase(PaymentApi api) {
        this.api = api;
    }

    @Override
    public Observable<Boolean> createObservable() {
        Map<String, String> pending = new HashMap<>();
        pending.put("payment_request", paymentRequestId);
        return api.sendReminders(pending)
                .andThen(Observable.just(true));
    }
}
