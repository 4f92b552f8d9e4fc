/*
 * Posts region, currency, amount and activity as form fields to the validation endpoint and emits
 * true when the call succeeds; a rejection arrives as an error. Set all four values through the
 * setters before createObservable, since a null value fails the form encoding.
 */
package app.cashout.sources;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ValidateActivityUseCase extends BaseRequest<Boolean> {

    public final CashOutApi api;
    public String amount;
    public String currency;
    public String region;
    public String activity;

    public ValidateActivityUseCase(CashOutApi api) {
        this.api = api;
    }

    @Override
    public Observable<Boolean> createObservable() {

        Map<String, String> params = new HashMap<>();
        params.put("region", region);
        params.put("currency", currency);
        params.put("amount", amount);
        params.put("activity", activity);

        return api.validateActivity(params)
                .andThen(Observable.just(true));
    }

    public void setAmount(String value) {
        amount = value;
    }

    public void setCurrency(String value) {
        currency = value;
    }

    public void setRegion(String value) {
        region = value;
    }

    public void setActivity(String value){
        activity = value;
    }

    /**
     * Parses amount as written; a null or non-decimal string throws.
     */
    public BigDecimal getAmountDecimal(){
        return new BigDecimal(amount);
    }
}
