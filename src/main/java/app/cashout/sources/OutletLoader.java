package app.cashout.sources;

import android.text.TextUtils;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.account.Wallet;
import app.base.task.BaseRequest;
import app.cashout.enteramount.CashoutDetails;
import app.cashout.network.OrderRequest;
import app.model.outlet.DatedValue;
import app.wallet.account.CryptoWalletsUseCase;

import j.e.f_2;
import j.e.n.e_2;
import j.e.o.b.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines wallets, fees, the category and delivery times into one CashoutDetails.
 */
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

    /**
     * This loader owns its child requests, so disposing it disposes each of them too.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.accounts.dispose();
        this.feeSource.dispose();
        this.deliveryTimeSource.dispose();
        this.categorySource.dispose();
    }

    @Override
    public f_2<CashoutDetails> createObservable() {
        // The same scheduler object is passed to all four sources.
        final j.e.i_2 scheduler = j.e.q.b_2.a();

        // feeIds are appended, not replaced, so calling createObservable again adds the same ids a
        // second time.
        feeSource.ids.addAll(feeIds);
        deliveryTimeSource.ids.addAll(feeIds);
        // DeliveryTimeSource reads this comma-joined string, not its ids list. It then splits the
        // string into batches of 50.
        deliveryTimeSource.outletIds = TextUtils.join(",", feeIds);
        // query is used as the category id to load.
        categorySource.categoryId = query;

        final f_2<List<Wallet>> walletOperation = accounts.createObservable()
                .b(scheduler);

        final f_2<List<OrderRequest>> feeOperation = feeSource.createObservable()
                .b(scheduler);

        final f_2<OutletCategoryDto> categoryOperation = categorySource.createObservable()
                .b(scheduler);

        e_2<List<Wallet>, List<OrderRequest>, OutletCategoryDto, CashoutDetails> zipper = new e_2<List<Wallet>, List<OrderRequest>, OutletCategoryDto, CashoutDetails>() {
            @Override
            public CashoutDetails a(List<Wallet> walletList, List<OrderRequest> orderRequestList, OutletCategoryDto category) {
                CashoutDetails details = new CashoutDetails();
                List<Wallet> acceptedWallets = new ArrayList<>();

                for (Wallet wallet: walletList) {
                    // Wallet currency is upper-cased before lookup, so allowedServiceCodes must
                    // hold upper-case codes. An empty list accepts no wallets.
                    if (allowedServiceCodes.contains(wallet.currency.toUpperCase())) {
                        acceptedWallets.add(wallet);
                    }
                }

                details.wallets = acceptedWallets;
                details.rates = orderRequestList;
                // title and note both come from the single loaded category.
                details.title = category.getName();
                details.note = category.getFeeInfo();
                return details;
            }
        };
        j.e.o.b.b_2.a(walletOperation, "source1 is null");
        j.e.o.b.b_2.a(feeOperation, "source2 is null");
        j.e.o.b.b_2.a(categoryOperation, "source3 is null");

        f_2<CashoutDetails> details = f_2.a(f_2.a(a.a(zipper), false, j.e.d_2.a, walletOperation, feeOperation, categoryOperation),
                deliveryTimeSource.createObservable().b(scheduler), new j.e.n.b_2<CashoutDetails, List<DatedValue>, CashoutDetails>() {
                    @Override
                    public CashoutDetails apply(CashoutDetails details, List<DatedValue> datedValues) {
                        // paymentMethods is set only when at least one delivery time came back.
                        // Otherwise it keeps the CashoutDetails default.
                        if (datedValues.size() > 0) {
                            details.paymentMethods = datedValues;
                        }

                        return details;
                    }
                });

        return details;
    }
}
