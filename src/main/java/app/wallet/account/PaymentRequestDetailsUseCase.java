/*
 * Fetches one payment request by paymentRequestId, which must be set before createObservable, then
 * unwraps the response's DTO and converts it with PaymentRequestMapper into the emitted
 * PaymentRequest. A failed lookup reaches the subscriber as an error.
 */
package app.wallet.account;

import app.base.task.BaseRequest;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.wallet.mapper.PaymentRequestMapper;
import app.wallet.network.PaymentApi;

import io.reactivex.Observable;

public class PaymentRequestDetailsUseCase extends BaseRequest<PaymentRequest> {

    public final PaymentApi api;
    public final PaymentRequestMapper mapper;
    public String paymentRequestId;

    public PaymentRequestDetailsUseCase(PaymentApi api, PaymentRequestMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<PaymentRequest> createObservable() {
        return api.getPaymentRequest(paymentRequestId)
                .map(response -> response.getPaymentRequest())
                .map(dto -> mapper.map(dto));
    }
}
