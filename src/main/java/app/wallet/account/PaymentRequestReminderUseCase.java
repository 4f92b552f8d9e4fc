/*
 * Deletes the payment request whose id is set through the field or setPaymentRequestId, and emits
 * true once the DELETE completes; a failure arrives as an error rather than false.
 */
package app.wallet.account;

import app.base.task.BaseRequest;
import app.wallet.network.PaymentApi;

import io.reactivex.Observable;

public class PaymentRequestReminderUseCase extends BaseRequest<Boolean> {

    public final PaymentApi api;
    public String paymentRequestId;

    public PaymentRequestReminderUseCase(PaymentApi api) {
        this.api = api;
    }

    public void setPaymentRequestId(String id) {
        paymentRequestId = id;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return api.deletePaymentRequest(paymentRequestId)
                .andThen(Observable.just(true));
    }
}
