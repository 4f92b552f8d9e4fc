package app.wallet.account;

import app.base.task.BaseRequest;
import app.stats.PaymentRequest;
import app.wallet.mapper.PaymentRequestMapper;
import app.wallet.network.PaymentApi;

import j.e.f_2;

/**
 * Fetches one payment request by id and maps it. paymentRequestId must be set before the
 * observable is built.
 */
public class PaymentRequestDetailsUseCase extends BaseRequest<PaymentRequest> {

    public final PaymentApi api;
    public final PaymentRequestMapper mapper;
    public String paymentRequestId;

    public PaymentRequestDetailsUseCase(PaymentApi api, PaymentRequestMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public f_2<PaymentRequest> createObservable() {
        return api.getPaymentRequest(paymentRequestId)
                .e(response -> response.getPaymentRequest())
                .e(dto -> mapper.map(dto));
    }
}
