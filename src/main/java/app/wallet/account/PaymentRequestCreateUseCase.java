/*
 * Creates a payment request on the server from the caller's PaymentRequest model and emits the
 * server's version mapped back through PaymentRequestMapper. paymentRequest must be set before
 * createObservable; its fields are copied into the request body at that moment, so later edits to
 * the model are not sent.
 */
package app.wallet.account;

import com.braletix.coinsapp.core.wallet.data.network.request.CreatePaymentRequest;

import app.base.task.BaseRequest;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.wallet.mapper.PaymentRequestMapper;
import app.wallet.network.PaymentApi;

import io.reactivex.Observable;

public class PaymentRequestCreateUseCase extends BaseRequest<PaymentRequest> {

    public final PaymentApi api;
    public final PaymentRequestMapper mapper;
    public PaymentRequest paymentRequest;

    public PaymentRequestCreateUseCase(PaymentApi api, PaymentRequestMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<PaymentRequest> createObservable() {
        CreatePaymentRequest request = new CreatePaymentRequest();
        // The amount must be non-null; it is sent as its toPlainString text.
        request.setAmount(paymentRequest.amount.toPlainString());
        request.setPayerContactInfo(paymentRequest.payerContactInfo);
        request.setReceivingAccount(paymentRequest.receivingAccount);
        request.setMessage(paymentRequest.message);
        request.setMessageScope(paymentRequest.messageScope);

        return api.createPaymentRequest(request)
                .map(response -> response.getPaymentRequest())
                .map(dto -> mapper.map(dto));
    }
}
