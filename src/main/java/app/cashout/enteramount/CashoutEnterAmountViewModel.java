/*
 * Drives the cashout enter-amount screen. setOutletGroupConfig stores the pending group and flags.
 * initialize then fetches fresh outlet details when needed, carrying over field values and the
 * bank-code attribute, and builds the sell Order through setOutletGroup. loadWallets fetches
 * wallets and rates, picks the wallet matching the outlet currency and seeds amountSource. Each
 * typed amount then goes through refreshAmounts, where the combined stream computes a value per
 * outlet with the shared FeeSchedule and publishes the receivable total. Results reach the UI
 * through LiveData fields and the ViewState passed to setState.
 */
package app.cashout.enteramount;

import android.app.Application;
import android.text.TextUtils;

import wallet.util.WalletUtils;
import androidx.lifecycle.MutableLiveData;
import androidx.core.util.Pair;

import app.account.Order;
import app.account.Wallet;
import app.auth.ApiErrorResponse;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.base.task.ResultCallback;
import app.cashout.network.OrderRequest;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.OutletLoader;
import app.cashout.sources.ValidateActivityUseCase;
import app.model.outlet.FeeSchedule;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;
import app.outlet.details.OutletDetailsUseCase;
import app.pricing.PriceInfo;
import app.wallet.account.WalletCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CashoutEnterAmountViewModel extends StateViewModel<CashoutEnterAmountViewModel.ViewState> {
    /**
     * Null until setOutletGroup runs; refreshAmounts, setOutlet, the currency getters and getRate
     * all dereference it.
     */
    public Order sellOrder;
    public final OutletLoader outletLoader;

    public final ValidateActivityUseCase validateActivityUseCase;

    public final OutletDetailsUseCase outletDetailsUseCase;
    /**
     * Its outletsData is fed once in loadWallets, and its amountData is fed on every
     * refreshAmounts call.
     */
    public final CashoutAmountSource amountSource;
    public final WalletCreator createWalletRequest;
    /**
     * Shared mutable calculator: its tiers field is overwritten from the first rate in loadWallets
     * and again for each outlet in refreshAmounts, so each calculateFee uses whatever tiers were
     * set last.
     */
    public final FeeSchedule rateCalculator;
    public List<Wallet> wallets;
    /**
     * Index into wallets for the selected wallet; loadWallets resets it, and toggleWallet only
     * ever flips it between 0 and 1.
     */
    public int walletIndex;
    public final MutableLiveData<CashoutDetails> detailsLiveData;
    public final MutableLiveData<BigDecimal> receivableLiveData;
    public final MutableLiveData<Map<String, BigDecimal>> amountsPerOutlet;
    public final MutableLiveData<LimitValidation> limitValidationLiveData;
    public final MutableLiveData<Wallet> selectedWalletLiveData;
    /**
     * Set by setOutletGroupConfig and read by initialize; selectedOutletGroup is the group
     * actually applied by setOutletGroup.
     */
    public OutletGroup pendingOutletGroup;
    public OutletGroup selectedOutletGroup;

    /**
     * Takes the fetchDetails argument of setOutletGroupConfig. When true, initialize always
     * refetches, the order is marked archived with bankCode as favoriteId, and field values carry
     * over even from a disabled outlet.
     */
    public boolean skipValidation;
    public String bankCode;
    public boolean needsBankCode;

    /**
     * Grouped by phase: initial load, amount check, limit check and wallet creation, each reported
     * through setState.
     */
    public enum ViewState {
        INIT_LOADING, INIT_SUCCESS, INIT_ERROR, INIT_ERROR_NO_WALLET,
        FIELD_AMOUNT_VALIDATION_SUCCESS, FIELD_AMOUNT_VALIDATION_ERROR,
        VALIDATE_LIMITS_LOADING, VALIDATE_LIMITS_SUCCESS, VALIDATE_LIMITS_ERROR,
        CREATE_WALLET_LOADING, CREATE_WALLET_SUCCESS, CREATE_WALLET_ERROR;
    }

    public CashoutEnterAmountViewModel(
            Application application,
            OutletLoader outletLoader,
            ValidateActivityUseCase validateActivityUseCase,
            OutletDetailsUseCase outletDetailsUseCase,
            CashoutAmountSource amountSource,
            WalletCreator createWalletRequest,
            FeeSchedule rateCalculator
    ) {
        super(application);

        this.outletLoader = outletLoader;
        this.validateActivityUseCase = validateActivityUseCase;
        this.outletDetailsUseCase = outletDetailsUseCase;
        this.amountSource = amountSource;
        this.createWalletRequest = createWalletRequest;
        this.rateCalculator = rateCalculator;

        this.walletIndex = 0;

        detailsLiveData = new MutableLiveData<>();
        receivableLiveData = new MutableLiveData<>();
        amountsPerOutlet = new MutableLiveData<>();
        limitValidationLiveData = new MutableLiveData<>();
        selectedWalletLiveData = new MutableLiveData<>();

        paymentMethodCodes = new ArrayList<>();
    }

    /**
     * Replaces the order with a fresh one built from the group's first item, so values set on the
     * old order, such as balance or a payment reference, are not kept.
     */
    public void setOutletGroup(OutletGroup group, boolean reground, String bankCode) {

        WalletUtils.reportMessage("CashoutEnterAmountViewModel: CashoutEnterAmountViewModel.setOutletGroup(): " + group.key + " State: " + getState().getValue());

        this.selectedOutletGroup = group;

        Order sellOrder = new Order();
        sellOrder.outlet = group.getFirstItem();
        sellOrder.useBaseAmount = true;
        sellOrder.archived = reground;

        // Only a reground order gets bankCode as its favoriteId; otherwise favoriteId is left
        // unset.
        if (reground) {
            sellOrder.favoriteId = bankCode;
        }

        setSellOrder(sellOrder);
    }

    /**
     * Pushes the amount first, then subscribes. Only the first subscribe registers this callback,
     * and later calls rely on the subject push to re-emit through it. The first call comes from
     * loadWallets after outletsData has a value, so combineLatest can emit at once.
     */
    public void refreshAmounts(BigDecimal amount) {

        if(sellOrder != null && sellOrder.outlet != null) {
            WalletUtils.reportMessage("CashOutEnterAmountViewModel: CashOutEnterAmountViewModel.sellOrderId: " + sellOrder.outlet.id);
        }

        amountSource.amountData.onNext(amount);
        amountSource.subscribe(
                Schedulers.io(),
                AndroidSchedulers.mainThread(),
                new ResultCallback<Pair<BigDecimal,
                        List<OrderRequest>>>() {
                    @Override
                    public void onSuccess(SuccessResult<Pair<BigDecimal, List<OrderRequest>>> result) {
                        Pair<BigDecimal, List<OrderRequest>> resultValue = result.value;

                        BigDecimal outletAmount = resultValue.first;
                        List<OrderRequest> outlets = resultValue.second;
                        if (outlets != null) {
                            // Each outlet's result is stored under its orderId. For example, if
                            // calculateFee(100) returns 5 for the selected outlet, the map holds
                            // orderId to 5, balance becomes 5, fee becomes 100 and the receivable
                            // is 105.
                            Map<String, BigDecimal> amounts = new HashMap<>();
                            for (int i = 0; i < outlets.size(); i++) {
                                OrderRequest outlet = outlets.get(i);
                                // Tiers must be swapped in before calculateFee, because the
                                // calculator is shared; after the loop it holds the last outlet's
                                // tiers.
                                rateCalculator.tiers = outlet.items;
                                BigDecimal baseAmount = rateCalculator.calculateFee(outletAmount);
                                amounts.put(outlet.orderId, baseAmount);

                                // Expects sellOrder and its outlet id to be set, which
                                // setOutletGroup does before loadWallets starts this stream.
                                if (sellOrder.outlet.id.equals(outlet.orderId)) {
                                    sellOrder.balance = baseAmount;
                                    sellOrder.fee = outletAmount;
                                    receivableLiveData.setValue(outletAmount.add(baseAmount));
                                }
                            }
                            amountsPerOutlet.setValue(amounts);
                        }
                    }

                    @Override
                    public void onError(ErrorResult errorResult) {
                        // Stream errors surface as an amount validation error carrying the error
                        // message.
                        setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.FIELD_AMOUNT_VALIDATION_ERROR, "", errorResult.getMessage()));
                    }
                });
    }

    /**
     * The reference is kept in the order's currencyAmount field.
     */
    public void setPaymentReference(String referenceCode) {
        sellOrder.currencyAmount = referenceCode;
    }

    /**
     * Needs at least two wallets, since index 1 is read after toggling from 0.
     */
    public void toggleWallet() {

        if (walletIndex == 0) {
            walletIndex = 1;
        } else {
            walletIndex = 0;
        }
        selectedWalletLiveData.setValue(wallets.get(walletIndex));
    }

    public List<String> paymentMethodCodes;

    /**
     * Returns the order's fee, which refreshAmounts and setOutlet set to the entered amount.
     */
    public BigDecimal getRate() {
        return sellOrder.fee;
    }

    public MutableLiveData<BigDecimal> getReceivableAmountLiveData() {
        return receivableLiveData;
    }

    public String getCurrencyCode() {
        // Falls back to "PHP" when the outlet or its defaultCurrency is missing or empty.
        return sellOrder.outlet != null
                && sellOrder.outlet.defaultCurrency != null
                && !sellOrder.outlet.defaultCurrency.isEmpty() ? sellOrder.outlet.defaultCurrency : "PHP";
    }

    /**
     * Keeps the default symbol literal when the outlet has no currency or uses PHP; otherwise the
     * currency code itself is returned in place of a symbol.
     */
    public String getCurrencySymbol() {

        String currencyCode = "\u20b1";
        Outlet outlet = sellOrder.outlet;
        if (outlet != null && !TextUtils.isEmpty(outlet.defaultCurrency) && !outlet.defaultCurrency.equals("PHP")) {
            currencyCode = sellOrder.outlet.defaultCurrency;
        }
        return currencyCode;
    }

    public MutableLiveData<Map<String, BigDecimal>> getAmountsPerOutletLiveData() {
        return amountsPerOutlet;
    }

    public MutableLiveData<CashoutDetails> getDetailsLiveData() {
        return detailsLiveData;
    }

    public MutableLiveData<LimitValidation> getLimitValidationLiveData() {
        return limitValidationLiveData;
    }

    public Outlet getOutlet() {
        return sellOrder.outlet;
    }

    public OutletGroup getSelectedOutletGroup() {
        return selectedOutletGroup;
    }

    /**
     * LiveData.getValue is null until loadWallets or toggleWallet sets a wallet, so call this only
     * after one is selected.
     */
    public String getSelectedWalletCode() {
        return selectedWalletLiveData.getValue().currency;
    }

    /**
     * Releases all five requests when the ViewModel is cleared; amountSource streams stop here
     * too.
     */
    @Override
    public void onCleared() {
        outletDetailsUseCase.dispose();
        outletLoader.dispose();
        validateActivityUseCase.dispose();
        amountSource.dispose();
        createWalletRequest.dispose();
    }

    public Order getSellOrder() {
        return sellOrder;
    }

    public MutableLiveData<Wallet> getSelectedWalletLiveData() {
        return selectedWalletLiveData;
    }

    /*
    Initialize the details for the chosen outlet group + wallet details. If a reground has been set, or the outlet
    has no category yet, the outlet details are fetched first.
     */
    public void initialize() {
        WalletUtils.reportMessage("CashoutEnterAmountViewModel: CashoutEnterAmountViewModel.init()");

        // Without a pending group from setOutletGroupConfig there is nothing to load, so
        // initialization fails immediately.
        if (pendingOutletGroup == null) {
            setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.INIT_ERROR, "", "We're experiencing some problems. Please try again later or contact help@support.example"));
            return;
        }

        setState(new AuthState<>(ViewState.INIT_LOADING));

        boolean skipFetch = false;

        // The fetch is skipped only when the first item already has a categoryId and
        // skipValidation is false. With skipValidation true, the details are always refetched.
        if (pendingOutletGroup != null &&
                pendingOutletGroup.getFirstItem() != null &&
                pendingOutletGroup.getFirstItem().categoryId != null &&
                !skipValidation) {

            // outlet details are already known
            skipFetch = true;
        }

        if (skipFetch) {
            setOutletGroup(pendingOutletGroup, skipValidation, bankCode);
            loadWallets();

        } else {


            // Request details for the pending outlet group
            outletDetailsUseCase.outletId = pendingOutletGroup.key;

            // Fetch latest outlet group details from API
            outletDetailsUseCase.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {
                @Override
                public void onSuccess(SuccessResult<Outlet> result) {

                    final Outlet outlet = result.value;

                    // The value written is the pending first item's note, or an empty string when
                    // the note is null. Products whose attribute names lack recipient_bank_code
                    // are left unchanged.
                    if (needsBankCode && pendingOutletGroup != null && pendingOutletGroup.getFirstItem() != null) {

                        // Insert the bank code into every product that asks for it
                        LinkedList<Transaction> tList = outlet.products;

                        if (tList != null && tList.size() > 0) {

                            for (Transaction t : outlet.products) {
                                String attributeName = "recipient_bank_code";
                                if (t.getAttributeNames().contains(attributeName)) {
                                    String note = pendingOutletGroup.getFirstItem().note;
                                    if (note == null) {
                                        note = "";
                                    }

                                    t.attributes.put(attributeName, note);
                                }
                            }
                        }
                    }

                    // The fetched outlet replaces the pending one, so only the field values copied
                    // below survive from the earlier group.
                    OutletGroup newGroup = new OutletGroup(outlet);
                    // Verify if some fields values can be carried forward

                    if (pendingOutletGroup != null &&
                            pendingOutletGroup.getFirstItem() != null &&
                            (pendingOutletGroup.getFirstItem().enabled || skipValidation) &&
                            pendingOutletGroup.getFirstItem().fields != null &&
                            newGroup.getFirstItem().fields != null) {

                        // Only names present in both groups are copied. Fields only in the fetched
                        // outlet keep their fetched values, and fields only in the pending outlet
                        // are dropped.
                        Set<String> fieldSet = pendingOutletGroup.getFirstItem().fields.keySet();
                        for (String name : fieldSet) {

                            if (newGroup.getFirstItem().fields.containsKey(name)) {
                                // Copies just the value, onto the fetched field object, leaving
                                // the rest of that field's definition as fetched.
                                newGroup.getFirstItem().fields.get(name).value = pendingOutletGroup.getFirstItem().fields.get(name).value;
                            }
                        }
                    }

                    // Renew all reference to the selected outlet
                    setOutletGroup(newGroup, skipValidation, bankCode);

                    // Load all possible containing wallets
                    loadWallets();
                }

                @Override
                public void onError(ErrorResult errorResult) {
                    setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.INIT_ERROR, "", "We are unable to load details right now. Please check your internet connection and try again."));
                }
            });
        }
    }

    /**
     * Chooses one code and appends it to paymentMethodCodes without clearing the list. It defaults
     * to PBTC; for bills_payment_exchange outlets with a non-empty currency it uses that currency,
     * with PHP mapped to PBTC.
     */
    public void buildPaymentMethodCodes() {

        String currencyCode = "PBTC";

        Outlet outlet = sellOrder.outlet;
        // Dereferences sellOrder.outlet, so setOutletGroup must already have run.
        if (outlet.categoryId != null &&
                outlet.defaultCurrency != null &&
                !outlet.defaultCurrency.isEmpty() &&
                sellOrder.outlet.categoryId.equals("bills_payment_exchange")) {

            //Should return PBTC instead of PHP
            currencyCode = sellOrder.outlet.defaultCurrency.equals("PHP") ? "PBTC" : sellOrder.outlet.defaultCurrency;
        }

        paymentMethodCodes.add(currencyCode);
    }

    public boolean isBankCodeRequired() {
        return needsBankCode;
    }

    /*
        Loads wallets for viewing
     */
    public final void loadWallets() {

        // Must run before allowedServiceCodes is handed to the loader, so the loader sees this
        // outlet's code.
        buildPaymentMethodCodes();

        OutletLoader useCase = outletLoader;

        useCase.allowedServiceCodes = paymentMethodCodes;

        Iterator<Outlet> outletIterator = selectedOutletGroup.items.iterator();

        // Every item's id is added to feeIds, but query is overwritten on each pass. For items A
        // in category x and B in category y, feeIds gains A and B and query ends as y.
        while (outletIterator.hasNext()) {
            Outlet outlet = outletIterator.next();
            useCase.feeIds.addAll(Arrays.asList(new String[]{outlet.id}));
            useCase.query = outlet.categoryId;
        }

        outletLoader.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<CashoutDetails>() {
            @Override
            public void onSuccess(SuccessResult<CashoutDetails> result) {

                CashoutDetails details = result.value;

                wallets = details.wallets;

                //Default walletIndex
                walletIndex = 0;

                // PHP maps to PBTC, and the first wallet with that currency wins. With no match,
                // or no outlet currency, index 0 stays selected and currencyCode stays null in the
                // latter case.
                String currencyCode = null;
                if (!TextUtils.isEmpty(sellOrder.outlet.defaultCurrency)) {
                    currencyCode = sellOrder.outlet.defaultCurrency.equals("PHP") ? "PBTC" : sellOrder.outlet.defaultCurrency;
                    for (int i = 0; i < wallets.size(); i++) {

                        Wallet w = wallets.get(i);
                        if (w.currency.equals(currencyCode)) {
                            walletIndex = i;
                            break;
                        }
                    }
                }

                // An empty list never runs the search loop, so walletIndex is always 0 here and
                // every empty wallet list ends in INIT_ERROR_NO_WALLET with the looked-for
                // currency code.
                if (wallets.isEmpty() && walletIndex == 0) {

                    setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.INIT_ERROR_NO_WALLET, currencyCode, "No Wallet"));
                    return;
                }

                setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.INIT_SUCCESS));

                // Every outlet in the group takes the loaded details' title as its category name.
                for (Outlet outlet : selectedOutletGroup.items) {
                    outlet.categoryName = details.title;
                }

                // Wallet and details are published before the rates are pushed, so observers have
                // them when the first amounts arrive.
                selectedWalletLiveData.setValue(wallets.get(walletIndex));
                detailsLiveData.setValue(details);

                List<OrderRequest> historyAmountRequest = details.rates;
                amountSource.outletsData.onNext(historyAmountRequest);
                // Reads the first rate, so the rates list must be non-empty; refreshAmounts then
                // resets tiers per outlet anyway.
                rateCalculator.tiers = details.rates.get(0).items;
                // Subscribes amountSource and emits zero-based values for every outlet as the
                // starting state.
                refreshAmounts(BigDecimal.ZERO);
            }

            @Override
            public void onError(ErrorResult errorResult) {
                setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.INIT_ERROR, "", "We are unable to load details right now. Please check your internet connection and try again."));
            }
        });
    }

    /*
        Creates a wallet
     */
    public void createWallet(String currencyCode) {
        // On success only the state changes; wallets are not reloaded here.
        setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.CREATE_WALLET_LOADING));
        WalletCreator useCase = createWalletRequest;
        useCase.currency = currencyCode;
        useCase.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Wallet>() {
            @Override
            public void onSuccess(SuccessResult<Wallet> result) {
                setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.CREATE_WALLET_SUCCESS));
            }

            @Override
            public void onError(ErrorResult errorResult) {
                // The error state carries the error code and WalletUtils.storedText in place of
                // the error message.
                setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.CREATE_WALLET_ERROR,
                        errorResult.getCode(), WalletUtils.storedText));
            }
        });
    }

    /**
     * Switches the selected outlet and, when amounts were already computed and an entered amount
     * exists, applies that outlet's stored value. For example, with fee 100 and amounts {B: 7},
     * picking B sets balance to 7 and the receivable to 107. Unknown ids leave balance and the
     * receivable as they were.
     */
    public void setOutlet(Outlet outlet) {
        sellOrder.outlet = outlet;

        Map<String, BigDecimal> amounts = amountsPerOutlet.getValue();
        BigDecimal baseAmount = sellOrder.fee;

        if (amounts != null && baseAmount != null) {
            Set<String> outletIds = amounts.keySet();
            for (String key : outletIds) {
                if (sellOrder.outlet.id.equals(key)) {
                    sellOrder.balance = amounts.get(key);
                    receivableLiveData.setValue(baseAmount.add(amounts.get(key)));
                    sellOrder.fee = baseAmount;
                }
            }
        }
    }

    public void setSellOrder(Order sellOrder) {
        Outlet o = sellOrder.outlet;
        WalletUtils.reportMessage("CashoutEnterAmountViewModel: CashoutEnterAmountViewModel.setSellOrder(): " + ((o != null) ? o.id : "") + " State: " + getState().getValue());

        this.sellOrder = sellOrder;
        // Must follow the field assignment, because getCurrencyCode reads this.sellOrder rather
        // than the argument.
        sellOrder.currency = getCurrencyCode();
    }

    /**
     * True when the amount plus the order's balance (null counts as zero) does not exceed the
     * wallet balance. For example, an amount of 100 with a balance of 5 against a wallet of 104
     * gives 105 > 104, so false. It is also false when no wallet or order is set.
     */
    public boolean isWithinBalance(BigDecimal amount) {

        Wallet wallet = getSelectedWalletLiveData().getValue();
        Order order = getSellOrder();

        boolean withInBalance = false;

        if (wallet != null && order != null) {

            BigDecimal other = order.balance;
            if (other == null) {
                other = BigDecimal.ZERO;
            }

            withInBalance = amount.add(other).compareTo(wallet.balance) <= 0;
        }
        return withInBalance;
    }

    /**
     * Only stores configuration; initialize must be called afterwards to act on it.
     */
    public void setOutletGroupConfig(OutletGroup group, boolean fetchDetails, String bankCode, boolean needsBankCode) {
        pendingOutletGroup = group;
        skipValidation = fetchDetails;
        this.bankCode = bankCode;
        this.needsBankCode = needsBankCode;
    }


    /**
     * type is 0, 3 or 6 as chosen in validateLimits; amount is the checked input rounded to two
     * places.
     */
    public static class LimitValidation {
        public int type;
        public BigDecimal amount;
        public PriceInfo priceInfo;
    }

    /**
     * The key argument is sent as the amount, and the activity is always fiat_withdrawal.
     */
    public void validateLimits(String region, String currency, String key) {
        setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_LOADING));
        ValidateActivityUseCase useCase = validateActivityUseCase;
        useCase.region = region;
        useCase.currency = currency;
        useCase.amount = key;
        useCase.activity = "fiat_withdrawal";
        useCase.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(SuccessResult<Boolean> result) {
                setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_SUCCESS));
            }

            @Override
            public void onError(ErrorResult errorResult) {
                // The error state is set first, then replaced by VALIDATE_LIMITS_SUCCESS when the
                // error has no response body or no amount error can be found in it.
                setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_ERROR, "", errorResult.getMessage()));

                ApiErrorResponse detailedError = errorResult.response;

                if (detailedError != null) {
                    PriceInfo priceInfo = WalletUtils.findAmountError(detailedError);

                    if (priceInfo != null && WalletUtils.lastRequiredCode != null) {
                        // Defaults to 3, so any unrecognised value of WalletUtils.lastRequiredCode is treated like address
                        // verification.
                        int code = 3;
                        // Rounds half up to two places: 12.345 becomes 12.35.
                        BigDecimal input = useCase.getAmountDecimal().setScale(2, RoundingMode.HALF_UP);

                        if (WalletUtils.lastRequiredCode.equals("identity_verification_required")) {
                            code = 0; // verify id
                        } else if (WalletUtils.lastRequiredCode.equals("address_verification_required")) {
                            code = 3; // verify address
                        } else if (WalletUtils.lastRequiredCode.equals("activity_limit_exceeded")) {
                            code = 6; // exceeded limits
                        }

                        LimitValidation value = new LimitValidation();
                        value.priceInfo = priceInfo;
                        value.amount = input;
                        value.type = code;
                        // Published while the state remains VALIDATE_LIMITS_ERROR, so observers
                        // see both the error and the limit details.
                        limitValidationLiveData.setValue(value);
                    } else {
                        setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_SUCCESS));
                    }
                } else {
                    setState(new AuthState<>(CashoutEnterAmountViewModel.ViewState.VALIDATE_LIMITS_SUCCESS));
                }
            }
        });
    }
}
