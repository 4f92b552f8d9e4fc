/*
 * Builds the CashoutDetails for a cash-out screen by running wallet, fee, category and
 * delivery-time requests on the io scheduler and merging their results. Wallets, fees and the
 * category are zipped into one CashoutDetails, which is then combined with the delivery-time list.
 * Callers set query, allowedServiceCodes and feeIds before createObservable, which copies feeIds
 * and query into the child requests. dispose tears down every child request along with this one.
 */
package app.cashout.sources;

import android.text.TextUtils;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.account.Wallet;
import app.base.task.BaseRequest;
import app.cashout.enteramount.CashoutDetails;
import app.cashout.network.OrderRequest;
import app.model.outlet.DatedValue;
import app.wallet.account.CryptoWalletsUseCase;

import io.reactivex.Observable;
import io.reactivex.functions.Function3;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class OutletLoader extends BaseRequest<CashoutDetails> {
    public final CryptoWalletsUseCase accounts;
    public final FeeSource feeSource;
    public final DeliveryTimeSource deliveryTimeSource;
    public final LoadOutletCategoryUseCase categorySource;

    public String query;
    public List<String> allowedServiceCodes;
    public List<String> feeIds;

    public OutletLoader(CryptoWalletsUseCase accounts, FeeSource feeSource, DeliveryTimeSource deliveryTimeSource, LoadOutletCategoryUseCase categorySource) {
        this.accounts = accounts;
        this.feeSource = feeSource;
        this.deliveryTimeSource = deliveryTimeSource;
        this.categorySource = categorySource;
        this.allowedServiceCodes = new ArrayList<>();
        this.feeIds = new ArrayList<>();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposing the loader also disposes all four child requests.
        this.accounts.dispose();
        this.feeSource.dispose();
        this.deliveryTimeSource.dispose();
        this.categorySource.dispose();
    }

    @Override
    public Observable<CashoutDetails> createObservable() {
        final io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();

        // addAll appends rather than replaces, so calling createObservable again on the same
        // loader adds the fee ids a second time.
        feeSource.ids.addAll(feeIds);
        deliveryTimeSource.ids.addAll(feeIds);
        // Delivery times get the same ids as one comma-joined string, which DeliveryTimeSource
        // later splits into batches of 50.
        deliveryTimeSource.outletIds = TextUtils.join(",", feeIds);
        categorySource.categoryId = query;

        final Observable<List<Wallet>> walletOperation = accounts.createObservable()
                .subscribeOn(scheduler);

        final Observable<List<OrderRequest>> feeOperation = feeSource.createObservable()
                .subscribeOn(scheduler);

        final Observable<OutletCategoryDto> categoryOperation = categorySource.createObservable()
                .subscribeOn(scheduler);

        Function3<List<Wallet>, List<OrderRequest>, OutletCategoryDto, CashoutDetails> zipper = new Function3<List<Wallet>, List<OrderRequest>, OutletCategoryDto, CashoutDetails>() {
            @Override
            public CashoutDetails apply(List<Wallet> walletList, List<OrderRequest> orderRequestList, OutletCategoryDto category) {
                CashoutDetails details = new CashoutDetails();
                List<Wallet> acceptedWallets = new ArrayList<>();

                for (Wallet wallet: walletList) {
                    // Currency is upper-cased before the lookup, so allowedServiceCodes must hold
                    // upper-case codes. A wallet with currency "xyz" matches an entry "XYZ", but
                    // an entry "xyz" matches nothing.
                    if (allowedServiceCodes.contains(wallet.currency.toUpperCase())) {
                        acceptedWallets.add(wallet);
                    }
                }

                details.wallets = acceptedWallets;
                details.rates = orderRequestList;
                details.title = category.getName();
                details.note = category.getFeeInfo();
                return details;
            }
        };
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(walletOperation, "source1 is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(feeOperation, "source2 is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(categoryOperation, "source3 is null");

        // zipArray waits for one result from each of the three requests. combineLatest then pairs
        // that CashoutDetails with the delivery-time list and emits once both have arrived.
        Observable<CashoutDetails> details = Observable.combineLatest(Observable.zipArray(Functions.toFunction(zipper), false, io.reactivex.Flowable.bufferSize(), walletOperation, feeOperation, categoryOperation),
                deliveryTimeSource.createObservable().subscribeOn(scheduler), new io.reactivex.functions.BiFunction<CashoutDetails, List<DatedValue>, CashoutDetails>() {
                    @Override
                    public CashoutDetails apply(CashoutDetails details, List<DatedValue> datedValues) {
                        // An empty delivery-time list leaves paymentMethods as CashoutDetails
                        // created it.
                        if (datedValues.size() > 0) {
                            details.paymentMethods = datedValues;
                        }

                        return details;
                    }
                });

        return details;
    }
}
