/*
 * createObservable takes the currency and the typed amount from the activity and requests that
 * currency's fee list from the CryptoApi. The map step then chooses a fee priority and turns the
 * response into one ReceiveDetails. Each subscription makes a fresh request.
 */
package app.mobile.main.common.tasks.wallet;

import android.text.TextUtils;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoPaymentFeeDto;
import com.braletix.coinsapp.services.crypto.network.dto.CryptoPaymentFeesWrapper;
import com.braletix.coinsapp.views.WalletReceiveActivity;

import app.base.task.BaseRequest;
import app.crypto.api.CryptoApi;
import app.mobile.core.model.receive.ReceiveDetails;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.math.BigDecimal;

/**
 * Loads the network fee of the screen's currency (its default priority, else normal) and emits it
 * as ReceiveDetails: fee, and total = what arrives of the amount typed in (or of the minimum
 * amount when nothing is typed) after that fee. The currency and amount are read at execute.
 */
public class ReceiveDetailsTask extends BaseRequest<ReceiveDetails> {

    public final WalletReceiveActivity activity;

    public ReceiveDetailsTask(WalletReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<ReceiveDetails> createObservable() {
        // Both values are read here, once per subscription, so later edits on the screen do not
        // change a request already in flight.
        final String currency = activity.currency;
        final String typedAmount = activity.viewUi.getBtcAmount();
        CryptoApi api = activity.getAppInstance().getAppComponent().getSearchService();
        // For currency "BTC" the path becomes "/v3/crypto-payments/fees/BTC/".
        return api.getPaymentFees(String.format("/v3/crypto-payments/fees/%s/", currency))
                .map(new Function<CryptoPaymentFeesWrapper, ReceiveDetails>() {
                    @Override
                    public ReceiveDetails apply(CryptoPaymentFeesWrapper wrapper) throws Exception {
                        CryptoPaymentFeeDto feeDto = wrapper.getCryptoPaymentFee();
                        CryptoPaymentFeeDto.FeeByPriorityDto byPriority = feeDto.getFeeByPriority();
                        // Normal is the fallback. It stays chosen when the default priority is
                        // neither "low" nor "high", or when the matching tier is null.
                        CryptoPaymentFeeDto.CryptoPaymentFeePriorityDto priority = byPriority.getNormal();
                        if ("low".equals(feeDto.getDefaultPriority()) && byPriority.getLow() != null) {
                            priority = byPriority.getLow();
                        } else if ("high".equals(feeDto.getDefaultPriority()) && byPriority.getHigh() != null) {
                            priority = byPriority.getHigh();
                        }
                        ReceiveDetails details = new ReceiveDetails();
                        details.currency = currency;
                        details.fee = new BigDecimal(priority.getFee());
                        // With an empty input, a minimum of "0.001" and a fee of "0.0002", total
                        // is 0.0008. A typed "0.5" gives 0.4998 instead.
                        String base = TextUtils.isEmpty(typedAmount) ? priority.getMinAmount() : typedAmount;
                        // A typed amount that is not a number makes BigDecimal throw
                        // NumberFormatException, which the Observable delivers as an error. Total
                        // goes negative when the base is below the fee.
                        details.total = new BigDecimal(base).subtract(details.fee);
                        return details;
                    }
                });
    }
}
