/*
 * Asks the payment API to generate an EMV string for a receiving address and an optional amount,
 * and emits just that string from the response. address and amount are read when createObservable
 * runs.
 */
package app.wallet.account;

import com.braletix.coinsapp.core.wallet.data.network.request.GenerateEmvRequest;
import com.braletix.coinsapp.core.wallet.data.network.response.GenerateEmvResponse;

import app.base.task.BaseRequest;
import app.wallet.network.PaymentApi;

import io.reactivex.Observable;

public class EmvGenerateUseCase extends BaseRequest<String> {

    public String address;
    public String amount;
    public final PaymentApi api;

    public EmvGenerateUseCase(PaymentApi api) {
        this.api = api;
    }

    @Override
    public Observable<String> createObservable() {
        final GenerateEmvRequest request = new GenerateEmvRequest();

        // A null address or amount is skipped rather than passed to the setter.
        if (address != null) {
            request.setAddress(address);
        }

        if (amount != null) {
            request.setAmount(amount);
        }

        return api.generateEmv(request)
                .map(new io.reactivex.functions.Function<GenerateEmvResponse, String>() {
                    @Override
                    public String apply(GenerateEmvResponse response) {
                        return response.getEmvString();
                    }
                });
    }
}
