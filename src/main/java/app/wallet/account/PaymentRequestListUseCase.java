/*
 * Pages through payment requests, optionally filtered by status and by the payer role, mapping
 * each page's DTOs into models.
 */
package app.wallet.account;

import app.base.task.BaseRequest;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.wallet.mapper.PaymentRequestMapper;
import app.wallet.network.PaymentApi;

import io.reactivex.Observable;

import java.util.List;

public class PaymentRequestListUseCase extends BaseRequest<List<PaymentRequest>> {

    public final PaymentApi api;
    public final PaymentRequestMapper mapper;
    /**
     * Next page to fetch; each response with metadata moves it to the server's next page, so
     * repeated createObservable calls walk forward.
     */
    public int page = 1;
    public String status;
    public boolean isPayer;

    public PaymentRequestListUseCase(PaymentApi api, PaymentRequestMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<List<PaymentRequest>> createObservable() {
        // When isPayer is false the role is null, and status may be null too; Retrofit leaves null
        // query parameters out.
        return api.getPaymentRequests(page, status, isPayer ? "payer" : null)
                .map(response -> {
                    // Without metadata page stays put, so the next call fetches the same page
                    // again.
                    if (response.getMeta() != null) {
                        page = response.getMeta().getNextPage();
                    }
                    return response.getPaymentRequests();
                })
                .map(dtos -> mapper.mapArray(dtos));
    }
}
