/*
 * Drives a screen that converts an amount from one wallet currency to another. onCreate wires the
 * views and listeners, then ensureCurrenciesLoaded fetches wallets if the session has none.
 * checkWaiverAndLoad then either shows the waiver panel or calls loadMarketQuotes, which fills the
 * source spinner. Each source selection rebuilds the target spinner from the quotes that pair with
 * it. Typing in either amount field recomputes the other through the shared quotes list and
 * selectedQuote, using the bid when the quote's product is the source and the ask when it is the
 * target. Sliding the control creates a wallet, runs a fiat deposit check or calls
 * performConversion, while clearPending and refresh carry selections and amounts across recreation
 * through intent extras.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.braletix.coinsapp.views.viewtools.WalletBalanceTextView;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.account.CoinRegistry;
import app.account.ExchangeRequest;
import app.account.ExchangeRequestCall;
import app.account.MarketTicker;
import app.account.QuoteService;
import app.account.Receipt;
import app.account.Wallet;
import app.auth.ApiErrorResponse;
import app.auth.DevicePrefs;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.fields.FontCache;
import app.config.AppUtils;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.crypto.CryptoWaiverAcceptor;
import app.crypto.WaiverCallbacks;
import app.di.AppModule;
import app.identity.DeviceIdHolder;
import app.limits.dialog.UpgradeLimitsDialog;
import app.crypto.api.CryptoApi;
import app.ui.base.LanguageActivity;
import app.ui.handlers.AccountCheckCallback;
import app.ui.handlers.ConvertCheckListener;
import app.ui.handlers.ConvertQuotesCallback;
import app.ui.handlers.ConvertSubmitClickListener;
import app.ui.handlers.DismissDialogListener;
import app.ui.handlers.TermsClickableSpan;
import app.ui.handlers.UpgradeLimitsCallback;
import app.user.network.UserApi;
import app.user.waiver.CryptoWaiverUseCase;
import app.useractivity.api.ValidateActivityApi;
import app.useractivity.task.ValidateActivityTask;
import app.wallet.account.CryptoExchangeUseCase;
import app.wallet.account.CryptoWalletsUseCase;
import app.wallet.account.WalletCreator;
import app.wallet.account.WalletUpdater;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.WalletConfigFactory;
import app.wallet.loaders.MarketQuotesLoader;
import app.wallet.loaders.MarketQuotesPager;
import app.wallet.mapper.AccountMapper;
import app.wallet.mapper.ExchangeMapper;
import app.wallet.network.WalletApi;

import com.messagebar.widget.MessageBar;

import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Crypto conversion Screen.
 */
public class ConvertActivity extends LanguageActivity {

    /**
     * Intent extra key under which clearPending stores languageChanged and refresh reads it back,
     * so a recreated screen knows to keep the restored amounts.
     */
    private static final String KEY_LANGUAGE_CHANGE = "language_change";

    public View swapButton;

    public View convertView;
    public Button convertAllButton;
    /**
     * Adapters behind the two spinners; both stay null until quotes load, and the swap button does
     * nothing until both exist.
     */
    public ArrayAdapter<String> sourceAdapter;
    public ArrayAdapter<String> targetAdapter;
    /**
     * One-shot quote fetch run by loadMarketQuotes; its results decide which currencies the
     * spinners offer.
     */
    public MarketQuotesLoader marketQuoteLoader;
    public CryptoExchangeUseCase conversionService;

    /**
     * Stays false until the source amount is first parsed as zero or empty; updateTargetFromSource
     * uses it to skip writing "0" into the target on that first call and to write it on later
     * ones.
     */
    public boolean rateInitialized = false;
    /**
     * Every currency on either side of a quote usable by the user's wallets; rebuilt by
     * loadMarketQuotes and used both to fill the source spinner and to build each target list.
     */
    public Set<String> currencyCodes;
    /**
     * Quotes whose product and currency are both wallet currencies; findQuote searches only this
     * list, so every lookup returns null until quotes have loaded.
     */
    public ArrayList<MarketTicker> quotes;
    /**
     * Created in onCreate and refilled by performConversion with account ids, rate and amounts
     * before each submission; the success analytics read its rate back.
     */
    public ExchangeRequest conversionRequest;
    public TextView disclaimerText;

    /**
     * Wallet creator that createWallet configures and subscribes for a wallet whose cached flag is
     * false.
     */
    public WalletCreator currencyLoader;
    /**
     * Loads the wallet list when ensureCurrenciesLoaded finds none in the session.
     */
    public CryptoWalletsUseCase quotesLoader;

    /**
     * Paged quote stream started only after the first quote load succeeds.
     */
    public MarketQuotesPager quoteStreamLoader;
    public TextWatcher sourceWatcher;
    public TextWatcher targetWatcher;
    /**
     * The single progress dialog the screen shows at a time; each method here that shows a new one
     * dismisses this one first.
     */
    public ProgressDialog progressDialog;
    /**
     * Scratch value for updateTargetFromSource, holding first the parsed input and then the
     * computed target amount.
     */
    public BigDecimal parsedAmount;
    /**
     * Builds the per-currency config that createWallet hands to the wallet creator.
     */
    public WalletConfigFactory addressProvider;
    public SlideToUnlock slideToConvert;
    /**
     * Quote found by the most recent findQuote call; several methods overwrite it, so it reflects
     * whichever lookup ran last, not necessarily the visible pair.
     */
    public MarketTicker selectedQuote;
    public TextView exchangeRateView;
    /**
     * When set, onDestroy casts it to CryptoWaiverAcceptor and disposes its waiver repository.
     */
    public WaiverCallbacks disposable;
    /**
     * Set by the swap button so the next source selection picks pendingSourceValue, the old
     * source, as the new target; cleared as soon as that selection is handled.
     */
    public boolean pendingSourceSelect;
    public String pendingSourceValue;
    public CryptoWaiverUseCase walletLoader;
    /**
     * Checks a PHP fiat deposit of the target amount before a conversion into PHP.
     */
    public ValidateActivityTask fiatDepositService;
    public View waiverContainer;
    public Button acceptWaiverButton;
    public CheckBox acceptWaiverCheckBox;
    public TextView waiverText;
    public View convertContainer;
    public ProgressBar waiverProgress;
    /**
     * Set when a language menu item is chosen; on the next source selection it keeps the amounts
     * from being cleared and then resets to false.
     */
    public boolean languageChanged = false;
    public View loadingView;
    /**
     * Becomes true only after loadMarketQuotes has built the spinners; until then updateRateLabel
     * does nothing.
     */
    public boolean quotesReady;

    /**
     * Static entry point that forwards to the instance method; the source watcher calls through
     * it.
     */
    public static void updateTargetFromSource(ConvertActivity convertActivity, String text) {
        convertActivity.updateTargetFromSource(text);
    }

    /**
     * Static forward to slideViewBack for callers that hold only the activity.
     */
    public static void slideViewBack(ConvertActivity convertActivity, View view) {
        convertActivity.slideViewBack(view);
    }

    /**
     * Animates the view's horizontal offset back to zero over 400 ms on an ease-out curve, undoing
     * any slide.
     */
    public final void slideViewBack(View view) {
        view.animate()
                .translationX(0f)
                .setDuration(400L)
                .setInterpolator(new FastOutSlowInInterpolator());
    }

    public TextView sourceAmountView;
    public TextView targetAmountView;
    public WalletBalanceTextView walletBalanceView;
    public Spinner targetSpinner;
    public Spinner sourceSpinner;
    /**
     * Currencies to preselect once the spinners are built; each is cleared to an empty string
     * right after it is applied so later rebuilds don't reapply it.
     */
    public String pendingSourceCurrency;
    public String pendingTargetCurrency;

    /**
     * Shows the balance of the given currency's wallet and wires the convert-all button to put
     * that balance into the source field. The balance is cut down, never rounded up, to the coin's
     * count of decimal places: 1.23456789 with a count of 4 becomes 1.2345, which never exceeds
     * what the wallet holds.
     */
    public final void updateWalletBalance(String currency) {
        Receipt _coin = CoinRegistry.getInstance().coins.get(currency);

        Wallet _wallet = AppSession.getInstance().getWallet(currency);

        BigDecimal _curr = _wallet.getBalance(this);

        // scale the balance down to the precision of the coin
        if (_curr.compareTo(BigDecimal.ZERO) != 0) {
            // A coin without a registry entry, or with a count of zero, keeps the balance at its
            // full scale.
            if (_coin != null && _coin.count > 0) {
                _curr = _curr.setScale(_coin.count, RoundingMode.DOWN);
            }
        }

        // Plain decimal form without trailing zeros, e.g. 0.50000000 becomes 0.5.
        String _currentBalance = _curr.stripTrailingZeros().toPlainString();

        // PHP and two-decimal coins get grouped display instead, e.g. 12345.5 shows as 12,345.50.
        if (currency.equals("PHP") || (_coin != null && _coin.count == 2)) {
            DecimalFormat formatter = new DecimalFormat("#,###,##0.00");

            _currentBalance = formatter.format(_curr);
        }
        convertAllButton.setVisibility(View.VISIBLE);
        // The button uses the unformatted plain string because grouped text with commas would not
        // parse as a BigDecimal, and the amount watchers would fall back to zero.
        final String finalCurrentBalance = _curr.stripTrailingZeros().toPlainString();
        convertAllButton.setOnClickListener(view -> {
            // Setting the text alone recomputes nothing while the source field lacks focus, since
            // its watcher is detached then, so the target is updated explicitly.
            sourceAmountView.setText(finalCurrentBalance);
            updateTargetFromSource(finalCurrentBalance);
        });
        walletBalanceView.setBalanceText(
                String.format("%s %s %s", getString(R.string.wallet_balance), _currentBalance, currency));
    }

    /**
     * Builds every network use case this screen subscribes to. Two of them get their own Retrofit
     * instance from the module's network settings, the rest take the module's search and asset
     * services, and one mapper instance is shared by the wallet list loader and the wallet
     * creator.
     */
    @Override
    public void initListeners() {
        CryptoApi cryptoService = getAppInstance().getAppModule().getSearchService();
        WalletApi assetSerivce = getAppInstance().getAppModule().getAssetService();

        AppModule module = getAppInstance().getAppModule();
        ValidateActivityApi validateActivityApi = module.buildApiRetrofit(module.networkModule)
                .create(ValidateActivityApi.class);

        AppModule _accModule = getAppInstance().getAppModule();
        UserApi service = _accModule.buildApiRetrofit(_accModule.networkModule).create(UserApi.class);

        AccountMapper mapper = new AccountMapper();
        quotesLoader = new CryptoWalletsUseCase(assetSerivce, mapper);

        marketQuoteLoader = new MarketQuotesLoader(cryptoService);

        quoteStreamLoader = new MarketQuotesPager(cryptoService);

        currencyLoader = new WalletCreator(assetSerivce, mapper);

        conversionService = new CryptoExchangeUseCase(assetSerivce, new ExchangeMapper(), new DeviceIdHolder());

        fiatDepositService = new ValidateActivityTask(validateActivityApi);

        walletLoader = new CryptoWaiverUseCase(service);
    }

    /**
     * Saves the current amounts and selected currencies into this activity's intent so refresh can
     * restore them; it runs only when the waiver is accepted, the same condition refresh checks.
     */
    @Override
    public void clearPending() {
        // store the current selection and amounts in the intent extras
        if (AppSession.getInstance().isCryptoWaiverAccepted(this)) {
            getIntent().putExtra(KEY_LANGUAGE_CHANGE, languageChanged);
            getIntent().putExtra("source_amount", sourceAmountView.getText().toString());
            String _sourceCurr = (String) sourceSpinner.getSelectedItem();
            // A spinner with no items returns null, so a currency extra is written only when
            // something is selected.
            if (_sourceCurr != null) {
                getIntent().putExtra("source_currency", _sourceCurr);
            }
            getIntent().putExtra("target_amount", targetAmountView.getText().toString());
            String _targetCurr = (String) targetSpinner.getSelectedItem();
            if (_targetCurr != null) {
                getIntent().putExtra("target_currency", _targetCurr);
            }
        }
    }

    /**
     * schedule the service here.
     */
    public final void performConversion() {
        // Fills conversionRequest from the current selections and submits it. The rate sent is the
        // quote's bid when its product is the source and its ask when its product is the target;
        // with no matching quote the rate keeps its earlier value. Any exception while reading the
        // wallets, such as a null wallet for a selected currency, ends the call with an error bar
        // before anything is sent.
        String _sourceCurr;
        String _targetCurr;

        try {
            _sourceCurr = (String) sourceSpinner.getSelectedItem();
            _targetCurr = (String) targetSpinner.getSelectedItem();

            // get wallet of the selected item
            Wallet _sourceAcc = AppSession.getInstance().getWallet(_sourceCurr);
            conversionRequest.sourceAccount = _sourceAcc.getId(this);

            Wallet _targetAcc = AppSession.getInstance().getWallet(_targetCurr);
            conversionRequest.targetAccount = _targetAcc.getId(this);

            // get the quote of the selected pair
            selectedQuote = findQuote(_sourceCurr, _targetCurr);
            if (selectedQuote != null && selectedQuote.product.equals(_sourceCurr)) {
                conversionRequest.rate = selectedQuote.bid.toPlainString();
            } else if (selectedQuote != null && selectedQuote.product.equals(_targetCurr)) {
                conversionRequest.rate = selectedQuote.ask.toPlainString();
            }

            conversionRequest.sourceAmount = sourceAmountView.getText().toString();
            conversionRequest.targetAmount = targetAmountView.getText().toString();
        } catch (Exception e) {
            MessageBar builder = MessageBar.make(this,
                    "An error occurred while trying to convert", MessageBar.STYLE_ERROR);
            builder.setGravity(Gravity.BOTTOM);
            builder.show();
            return;
        }

        // A null parameter map from toParams is treated as an invalid request and stops the
        // submission.
        Map<String, String> params = conversionRequest.toParams();
        if (params == null) {
            MessageBar builder = MessageBar.make(this,
                    "An error occurred while trying to convert", MessageBar.STYLE_ERROR);
            builder.setGravity(Gravity.BOTTOM);
            builder.show();
            return;
        }

        // Dismisses a dialog still on screen before the field is replaced, otherwise it would stay
        // visible with no reference left to dismiss it.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(this, null,
                String.format(getString(R.string.convert_multi_currency_progress),
                        _sourceCurr, _targetCurr));
        // Keeps a copy of the previous request's parameters, minus the code entry, before the new
        // map replaces them.
        if (conversionService.queryParams != null) {
            conversionService.lastQueryParams.clear();
            conversionService.lastQueryParams.putAll(conversionService.queryParams);
            conversionService.lastQueryParams.remove("code");
        }
        conversionService.queryParams = params;
        conversionService.subscribe(Schedulers.io(),
                AndroidSchedulers.mainThread(),
                new ResultCallback<ExchangeRequest>() {

                    // On success the screen logs the conversion to both analytics libraries, shows
                    // a toast, sets RESULT_OK, broadcasts the converted action and finishes;
                    // selections are read again here, after the network round trip.
                    @Override
                    public void onSuccess(Result.SuccessResult<ExchangeRequest> result) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        String _sourceCurr = (String) sourceSpinner.getSelectedItem();
                        String _targetCurr = (String) targetSpinner.getSelectedItem();

                        //analytics
                        Analytics tracker = Analytics.with(ConvertActivity.this);

                        Properties _params = new Properties();
                        _params.putValue("Source currency", _sourceCurr);
                        _params.putValue("Target currency", _targetCurr);
                        _params.putValue("Source amount", sourceAmountView.getText().toString());
                        _params.putValue("Target amount", targetAmountView.getText().toString());
                        _params.putValue("rate", conversionRequest.rate);
                        tracker.track("Convert_Conversion Successful", _params, null);

                        Bundle _fbParams = new Bundle();
                        _fbParams.putString("fb_content_type", "conversion");

                        String _amount = sourceAmountView.getText().toString();
                        AppEventsLogger _logger = AppEventsLogger.newLogger(ConvertActivity.this);
                        Bundle _purParams = new Bundle();
                        _purParams.putString("usecase", "crypto");
                        _purParams.putString("amount", _amount);
                        _purParams.putString("fromCurrency", _sourceCurr);
                        _purParams.putString("toCurrency", _targetCurr);
                        _logger.logEvent("Crypto_PUR", _purParams);

                        Toast.makeText(ConvertActivity.this,
                                _sourceCurr + " successfully converted",
                                Toast.LENGTH_LONG).show();

                        setResult(Activity.RESULT_OK);

                        Intent _login = new Intent();
                        _login.setAction("asia.coins.mobile.CONVERTED");
                        sendBroadcast(_login);

                        finish();
                    }

                    // A response with a rate field error opens a Rate changed dialog: Confirm only
                    // closes it so the user can slide again, Cancel leaves the screen. Other
                    // errors show the server message when isCurrencyDisabled holds for both
                    // selected currencies, and otherwise open the upgrade limits dialog.
                    @Override
                    public void onError(Result.ErrorResult result) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        ApiErrorResponse errorResponse = result.response;
                        if (errorResponse != null && errorResponse.hasField("rate")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConvertActivity.this);

                            builder.setTitle("Rate changed");
                            builder.setMessage(result.getMessage());
                            builder.setPositiveButton("Confirm", DismissDialogListener.INSTANCE);

                            builder.setNegativeButton("Cancel", (d, id) -> {
                                d.dismiss();
                                ConvertActivity.this.finish();
                            });

                            builder.show();
                        } else {
                            // check if the current selected currencies are disabled
                            String _sourceCurr = (String) sourceSpinner.getSelectedItem();
                            String _targetCurr = (String) targetSpinner.getSelectedItem();
                            boolean _isSourceDisabled = isCurrencyDisabled(_sourceCurr);
                            boolean _isTargetDisabled = isCurrencyDisabled(_targetCurr);
                            if (_isSourceDisabled && _isTargetDisabled) {
                                MessageBar builder = MessageBar.make(ConvertActivity.this,
                                        result.getMessage(), MessageBar.STYLE_ERROR);
                                builder.setGravity(Gravity.BOTTOM);
                                builder.show();
                            } else {
                                showUpgradeLimitsFragment();
                            }
                        }
                    }
                });
    }

    /**
     * True when the session has no wallet for the currency or that wallet's verified flag is set.
     */
    public final boolean isCurrencyDisabled(String currency) {
        return AppSession.getInstance().getWallet(currency) == null
                || AppSession.getInstance().getWallet(currency).verified;
    }

    /**
     * Adds the crypto-wallet variant of the upgrade limits dialog as a fragment under a fixed tag,
     * with no container view.
     */
    public final void showUpgradeLimitsFragment() {
        UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstanceCryptoWallet();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(fragment, "upgrade-limits-fragment");
        fragmentTransaction.commit();
    }


    /**
     * Loads the current market quotes.
     */
    public final void loadMarketQuotes() {
        // Fetches quotes, converts them to MarketTicker and keeps only pairs whose two currencies
        // both belong to the user's wallets. With wallets BTC, ETH and PBTC, a BTC/PHP quote is
        // kept because PBTC is listed as PHP, while any pair with a currency the user has no
        // wallet for is dropped. Success also starts the paged quote stream; failure offers a
        // retry.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(this, null, "Loading... ");
        marketQuoteLoader.subscribe(Schedulers.io(),
                AndroidSchedulers.mainThread(),
                new ResultCallback<List<MarketQuote>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<MarketQuote>> result) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Copies each network quote field by field into the session's quote type
                        // before handing the list to QuoteService.
                        List<MarketTicker> _quotes = new ArrayList<>();
                        List<MarketQuote> _quotes2 = result.value;
                        for (MarketQuote item : _quotes2) {
                            MarketTicker _quote = new MarketTicker();
                            _quote.symbol = item.getSymbol();
                            _quote.currency = item.getCurrency();
                            _quote.product = item.getProduct();
                            _quote.ask = item.getAsk();
                            _quote.bid = item.getBid();
                            _quotes.add(_quote);
                        }

                        // update the quotes
                        QuoteService.updateQuotes(_quotes);

                        // Wallet currencies that can take part in a pair: CLP wallets are left out
                        // and PBTC is listed under PHP so quotes priced in PHP match it.
                        List<String> _accountCurrencies = new ArrayList<>();
                        for (Wallet item : AppSession.getInstance().wallets) {
                            if (!item.currency.equals("CLP")) {
                                _accountCurrencies.add(item.currency
                                        .equals("PBTC") ? "PHP" : item.currency);
                            }
                        }

                        /**
                         * Update the data here
                         */
                        currencyCodes = new HashSet<>();
                        quotes = new ArrayList<>();
                        // Filters the quotes stored in QuoteService.quotesBySymbol rather than the
                        // local list just built.
                        for (MarketTicker item : QuoteService.quotesBySymbol.values()) {
                            if (_accountCurrencies.contains(item.product) && _accountCurrencies
                                    .contains(item.currency)) {
                                currencyCodes.add(item.product);
                                currencyCodes.add(item.currency);
                                quotes.add(item);
                            }
                        }

                        // currencyCodes is a HashSet, so the spinner order follows the set's
                        // iteration order, not the order the quotes arrived in.
                        String[] currencies = new String[currencyCodes.size()];
                        currencyCodes.toArray(currencies);
                        sourceAdapter = new ArrayAdapter<>(ConvertActivity.this,
                                R.layout.convert_spinner,
                                currencies);
                        sourceAdapter.setDropDownViewResource(R.layout.convert_dropdown);
                        sourceSpinner.setAdapter(sourceAdapter);
                        // Selects the pending currency if it is offered; if not, the spinner keeps
                        // its first item, and the pending value is cleared either way.
                        if (!TextUtils.isEmpty(pendingSourceCurrency)) {
                            for (int i = 0; i < currencies.length; i++) {
                                if (currencies[i].equals(pendingSourceCurrency)) {
                                    sourceSpinner.setSelection(i);
                                    break;
                                }
                            }

                            // reset pending currency right away
                            pendingSourceCurrency = "";
                        }

                        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // Rebuilds the target list from each currency that has a quote paired
                            // with the new source, then restores a target, refreshes balance and
                            // rate, and clears the amounts. The loop leaves selectedQuote set to
                            // the lookup for the last currency tried.
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                String _sourceCurr = (String) adapterView.getSelectedItem();
                                Iterator<String> _iterator = currencyCodes.iterator();
                                List<String> newCurrencies = new ArrayList<String>();
                                while (_iterator.hasNext()) {
                                    String _targetCurr = _iterator.next();
                                    selectedQuote = findQuote(_sourceCurr, _targetCurr);
                                    if (selectedQuote != null) {
                                        newCurrencies.add(_targetCurr);
                                    }
                                }

                                // The source never appears as its own target.
                                newCurrencies.remove(_sourceCurr);
                                targetAdapter = new ArrayAdapter<String>(ConvertActivity.this,
                                        R.layout.convert_spinner,
                                        newCurrencies);
                                targetAdapter.setDropDownViewResource(R.layout.convert_dropdown);
                                targetSpinner.setAdapter(targetAdapter);

                                // check if pending source currency is already loaded
                                // if true adjust spinner to pending source currency
                                if (pendingSourceSelect && !TextUtils.isEmpty(pendingSourceValue)) {
                                    // Cleared before use so only the selection caused by the swap
                                    // applies it.
                                    pendingSourceSelect = false;
                                    if (newCurrencies.contains(pendingSourceValue)) {
                                        for (int j = 0; j < newCurrencies.size(); j++) {
                                            if (newCurrencies.get(j).equals(pendingSourceValue)) {
                                                targetSpinner.setSelection(j);
                                                break;
                                            }
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(pendingTargetCurrency)) {
                                    // Otherwise a target carried in from the intent or from
                                    // refresh is selected once and then cleared.
                                    for (int j = 0; j < newCurrencies.size(); j++) {
                                        if (newCurrencies.get(j).equals(pendingTargetCurrency)) {
                                            targetSpinner.setSelection(j);
                                            break;
                                        }
                                    }

                                    // reset pending currency right away
                                    pendingTargetCurrency = "";
                                }

                                // update the current wallet balance of this wallet here
                                updateWalletBalance(_sourceCurr);

                                // update the exchange rate
                                updateRateLabel(ConvertActivity.this);

                                // After a language change the restored amounts survive this one
                                // selection; every other source change clears both fields.
                                if (!languageChanged) {
                                    targetAmountView.setText("");
                                    sourceAmountView.setText("");
                                } else {
                                    languageChanged = false;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // Setting the source text to itself fires the source watcher when it
                            // is attached, which is only while the source field has focus, so the
                            // target amount is recomputed for the new pair.
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // update the exchange rate
                                updateRateLabel(ConvertActivity.this);

                                String _source = sourceAmountView.getText().toString();
                                sourceAmountView.setText(_source);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        // Set after both spinner listeners are in place; updateRateLabel shows
                        // nothing before this.
                        quotesReady = true;

                        //load quote stream here
                        quoteStreamLoader.pageSize = 20;
                        // The quote stream is fetched in pages of 20 and handled by
                        // ConvertQuotesCallback.
                        quoteStreamLoader.subscribe(Schedulers.io(),
                                AndroidSchedulers.mainThread(),
                                new ConvertQuotesCallback(ConvertActivity.this));
                    }

                    @Override
                    public void onError(Result.ErrorResult result) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        showQuotesLoadError();
                    }
                });
    }

    /**
     * Loads the list of valid currencies if its not in memory
     */
    public final void ensureCurrenciesLoaded() {
        // Fetches the wallet list only when the session holds none, saves it and continues to
        // checkWaiverAndLoad; with wallets already in memory it goes there directly. A failed
        // fetch shows a dialog whose Retry calls this method again.
        boolean currenciesAvailable = AppSession.getInstance().wallets != null
                && AppSession.getInstance().wallets.length > 0;
        if (!currenciesAvailable) {
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = ProgressDialog.show(this, null, "Loading... ");
            quotesLoader.subscribe(Schedulers.io(),
                    AndroidSchedulers.mainThread(),
                    new ResultCallback<List<Wallet>>() {
                        @Override
                        public void onSuccess(Result.SuccessResult<List<Wallet>> result) {
                            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            //save wallets
                            WalletUtils.saveWallets(ConvertActivity.this, result.value);
                            checkWaiverAndLoad();
                        }

                        @Override
                        public void onError(Result.ErrorResult result) {
                            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            showCurrencyLoadError();
                        }
                    });
        } else {
            checkWaiverAndLoad();
        }
    }

    /**
     * Starts the quote load and reveals the converter while hiding the loading view, the same
     * steps checkWaiverAndLoad runs for an accepted waiver, minus hiding the waiver panel.
     */
    public final void showConverterView() {
        loadMarketQuotes();

        loadingView.setVisibility(View.GONE);
        convertView.setVisibility(View.VISIBLE);
        convertContainer.setVisibility(View.VISIBLE);
    }

    /**
     * With the waiver accepted, hides the waiver panel, loads quotes and shows the converter;
     * otherwise logs a waiver view event with the current language and shows the waiver panel
     * without touching the converter views.
     */
    public final void checkWaiverAndLoad() {
        if (AppSession.getInstance().isCryptoWaiverAccepted(this)) {
            waiverContainer.setVisibility(View.GONE);
            loadMarketQuotes();

            loadingView.setVisibility(View.GONE);
            convertView.setVisibility(View.VISIBLE);
            convertContainer.setVisibility(View.VISIBLE);
        } else {
            //analytics
            Analytics tracker = Analytics.with(this);
            Properties _params = new Properties();
            String language = getLanguageName();
            _params.putValue("language", language);
            tracker.track("User Views Crypto Waiver`", _params, null);

            waiverContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays an error and prompts the user to retry the loading operation.
     */
    public final void showQuotesLoadError() {
        // Retry reloads the quotes and Cancel finishes the activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setPositiveButton("Retry", (dialog, id) -> {
            loadMarketQuotes();
            dialog.cancel();
        });

        alert.setNegativeButton("Cancel", (dialog, id) -> {
            dialog.cancel();
            finish();
        });

        alert.setMessage("Please check your internet connection");
        alert.show();
    }

    /**
     * Displays an error and prompts the user to retry the loading operation.
     */
    public final void showCurrencyLoadError() {
        // Retry restarts from the wallet fetch in ensureCurrenciesLoaded and Cancel finishes the
        // activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setPositiveButton("Retry", (dialog, id) -> {
            ensureCurrenciesLoaded();
            dialog.cancel();
        });

        alert.setNegativeButton("Cancel", (dialog, id) -> {
            dialog.cancel();
            finish();
        });

        alert.setMessage("Please check your internet connection");
        alert.show();
    }

    /**
     * Reads back what clearPending stored: the language flag, the pending currencies that
     * loadMarketQuotes and the source listener will select, and both amounts, which go straight
     * into the fields. Nothing is read unless the waiver is accepted.
     */
    @Override
    public void refresh() {
        if (AppSession.getInstance().isCryptoWaiverAccepted(this)
                && getIntent() != null) {
            Intent _intent = getIntent();

            if (_intent.hasExtra(KEY_LANGUAGE_CHANGE)) {
                languageChanged = _intent.getBooleanExtra(KEY_LANGUAGE_CHANGE, false);
            }

            if (_intent.hasExtra("source_currency")) {
                pendingSourceCurrency = _intent.getStringExtra("source_currency");
            }

            if (_intent.hasExtra("target_currency")) {
                pendingTargetCurrency = _intent.getStringExtra("target_currency");
            }

            if (_intent.hasExtra("source_amount")) {
                // These texts recompute nothing unless the field's watcher is attached, which
                // needs focus, so the restored pair of amounts stays as saved.
                sourceAmountView.setText(_intent.getStringExtra("source_amount"));
            }

            if (_intent.hasExtra("target_amount")) {
                targetAmountView.setText(_intent.getStringExtra("target_amount"));
            }
        }
    }

    @Override
    public void initViews() {
    }

    /**
     * Finds the quote for a pair in either direction, so (BTC, PHP) matches a quote with product
     * BTC and currency PHP as well as one with product PHP and currency BTC. When several quotes
     * match, the last in the list wins; null comes back when quotes is not loaded or nothing
     * matches.
     */
    public MarketTicker findQuote(String product, String currency) {
        MarketTicker ret = null;
        if (quotes != null) {
            for (MarketTicker item : quotes) {
                if ((item.product.equals(product) && item.currency.equals(currency))
                        || (item.currency.equals(product) && item.product.equals(currency))) {
                    ret = item;
                }
            }
        }
        return ret;
    }

    /**
     * Binds every view, sets up the waiver controls, the conversion request, fonts and disclaimer,
     * reads preselected currencies from the intent, and then attaches the slide, swap, balance and
     * amount listeners, starting the wallet and quote loading along the way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);
        showTitleRes(R.string.convert_title);

        //analytics
        Analytics tracker = Analytics.with(this);
        tracker.screen(null, "ConvertActivity", null, null);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle vcParams = new Bundle();
        vcParams.putString("usecase", "crypto");
        logger.logEvent("Crypto_VC", vcParams);

        convertContainer = findViewById(R.id.convertContainer);
        loadingView = findViewById(R.id.loadingView);

        convertView = findViewById(R.id.convertView);
        sourceSpinner = (Spinner) findViewById(R.id.sourceSpinner);
        targetSpinner = (Spinner) findViewById(R.id.targetSpinner);
        disclaimerText = (TextView) findViewById(R.id.disclaimer);
        FrameLayout disclaimerContainer = (FrameLayout) findViewById(R.id.disclaimerContainer);

        convertAllButton = (Button) findViewById(R.id.convertAll);
        slideToConvert = (SlideToUnlock) findViewById(R.id.slideToConvert);

        swapButton = findViewById(R.id.swapCurrencies);
        walletBalanceView = (WalletBalanceTextView) findViewById(R.id.walletBalance);
        sourceAmountView = (TextView) findViewById(R.id.sourceAmount);
        targetAmountView = (TextView) findViewById(R.id.targetAmount);
        exchangeRateView = (TextView) findViewById(R.id.exchangeRate);
        TextView walletBalanceCurrencyText = (TextView) findViewById(R.id.walletBalanceCurrency);

        waiverContainer = findViewById(R.id.waiverContainer);
        acceptWaiverButton = (Button) findViewById(R.id.acceptWaiverButton);
        acceptWaiverCheckBox = (CheckBox) findViewById(R.id.acceptWaiverCheckBox);
        waiverProgress = (ProgressBar) findViewById(R.id.acceptWaiverPbar);
        waiverText = (TextView) findViewById(R.id.waiverText);

        // custom text
        TermsClickableSpan clickableSpan = new TermsClickableSpan(this);
        AppUtils.setClickableSpan(waiverText, R.string.convert_waiver_body, clickableSpan,
                R.color.estimate_delivery, true);

        acceptWaiverButton.setEnabled(false);
        acceptWaiverCheckBox.setOnCheckedChangeListener(new ConvertCheckListener(this));
        acceptWaiverButton.setOnClickListener(new ConvertSubmitClickListener(this));

        quotesReady = false;
        pendingSourceSelect = false;
        // One request per screen; performConversion fills it in place before each submit.
        conversionRequest = new ExchangeRequest();
        new ExchangeRequestCall(conversionRequest);

        rateInitialized = false;
        Typeface font = FontCache.loadTypeface("fonts/Lato-Bold.ttf", this);
        sourceAmountView.setTypeface(font);
        targetAmountView.setTypeface(font);

        CryptoDisclaimerFactory disclaimerFactory = new CryptoDisclaimerFactory(getResources());
        CryptoInfoRepository repository = new CryptoInfoRepository(this);
        addressProvider = new WalletConfigFactory(repository, disclaimerFactory);

        // PHP is the default source only when there is no intent; otherwise the SOURCE_CURRENCY
        // extra, possibly null, replaces it, and a PBTC request is mapped to PHP to match the
        // spinner entries.
        pendingSourceCurrency = "PHP";
        /**
         * check if there is pending currency to select
         */
        if (getIntent() != null) {
            pendingSourceCurrency = getIntent()
                    .getStringExtra("SOURCE_CURRENCY");
            if (!TextUtils.isEmpty(pendingSourceCurrency)
                    && pendingSourceCurrency.equals("PBTC")) {
                pendingSourceCurrency = "PHP";
            }

            // These uppercase keys come from the caller; the lowercase keys written by
            // clearPending are read in refresh.
            pendingTargetCurrency = getIntent()
                    .getStringExtra("TARGET_CURRENCY");
            getIntent()
                    .getBooleanExtra("FROM_ETH_CREATION", false);
        }

        disclaimerText.setText(getString(R.string.convert_disclaimer));

        slideToConvert.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            // The slider is reset first so it can be used again whatever the outcome. An empty or
            // "0" amount is rejected; otherwise a wallet whose cached flag is false is created, a
            // conversion into PHP is checked as a fiat deposit of the target amount, and any other
            // pair goes straight to performConversion. Only one of these branches runs per slide.
            @Override
            public void onUnlock() {
                slideToConvert.reset();

                // Only the exact text "0" is rejected here; inputs like 0.00 pass this check.
                if (TextUtils.isEmpty(sourceAmountView.getText().toString().trim())
                        || sourceAmountView.getText().toString().trim().equals("0")) {
                    MessageBar builder = MessageBar.make(ConvertActivity.this,
                            getString(R.string.convert_error_no_amount),
                            MessageBar.STYLE_ERROR);
                    builder.setGravity(Gravity.BOTTOM);
                    builder.show();
                } else {
                    String _sourceCurr = (String) sourceSpinner.getSelectedItem();
                    String _targetCurr = (String) targetSpinner.getSelectedItem();

                    //analytics
                    String _amount = sourceAmountView.getText().toString();
                    AppEventsLogger _logger = AppEventsLogger.newLogger(ConvertActivity.this);
                    Bundle _icParams = new Bundle();
                    _icParams.putString("usecase", "crypto");
                    _icParams.putString("amount", _amount);
                    _icParams.putString("fromCurrency", _sourceCurr);
                    _icParams.putString("toCurrency", _targetCurr);
                    _logger.logEvent("Crypto_IC", _icParams);

                    // The source wallet is checked before the target, so when both need creating
                    // only the source one is created on this slide.
                    if (_sourceCurr != null && !AppSession.getInstance()
                            .getWallet(_sourceCurr).cached) {
                        ConvertActivity.createWallet(ConvertActivity.this, _sourceCurr);
                    } else if (_targetCurr != null && !AppSession.getInstance()
                            .getWallet(_targetCurr).cached) {
                        ConvertActivity.createWallet(ConvertActivity.this, _targetCurr);
                    } else if (_targetCurr != null && _targetCurr.equals("PHP")) {
                        BigDecimal _fiatAmount;
                        try {
                            // The PHP amount comes from the target field; text that isn't a
                            // number, including an empty field or grouped text with commas, shows
                            // the no-amount error.
                            _fiatAmount = new BigDecimal(targetAmountView.getText().toString());
                        } catch (NumberFormatException e) {
                            MessageBar builder = MessageBar.make(ConvertActivity.this,
                                    getString(R.string.convert_error_no_amount),
                                    MessageBar.STYLE_ERROR);
                            builder.setGravity(Gravity.BOTTOM);
                            builder.show();
                            return;
                        }
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = ProgressDialog.show(ConvertActivity.this, null, "Loading...");

                        // The deposit check is sent with a fixed PH region, fiat_deposit activity
                        // and PHP currency, and the amount in plain notation such as 1500 rather
                        // than 1.5E+3.
                        Map<String, String> params = new HashMap<String, String>();
                        AppSession.getInstance().getCountryCode();
                        params.put("region", "PH");
                        params.put("activity", "fiat_deposit");
                        params.put("currency", "PHP");
                        params.put("amount", _fiatAmount.toPlainString());

                        fiatDepositService.params = params;
                        // UpgradeLimitsCallback receives the parsed amount together with the
                        // screen.
                        fiatDepositService.subscribe(Schedulers.io(),
                                AndroidSchedulers.mainThread(),
                                new UpgradeLimitsCallback(ConvertActivity.this,
                                        _fiatAmount));
                    } else {
                        performConversion();
                    }
                }
            }
        });

        ensureCurrenciesLoaded();

        // Clears both amounts, then selects the old target as the source; when the selection
        // changes, the source listener rebuilds the target list and, through pendingSourceSelect
        // and pendingSourceValue, picks the old source as the new target. For example, BTC to ETH
        // becomes ETH to BTC.
        View.OnClickListener swapCurrencies = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetAmountView.setText("");
                sourceAmountView.setText("");

                if (targetAdapter != null && sourceAdapter != null) {
                    int sourcePosition = sourceSpinner.getSelectedItemPosition();
                    String sourceCurr = (String) sourceSpinner.getItemAtPosition(sourcePosition);

                    int targetPosition = targetSpinner.getSelectedItemPosition();
                    String targetCurr = (String) targetSpinner.getItemAtPosition(targetPosition);

                    // ArrayAdapter.getPosition returns -1 when the old target isn't in the source
                    // list.
                    int position = sourceAdapter.getPosition(targetCurr);
                    pendingSourceSelect = true;
                    pendingSourceValue = sourceCurr;

                    sourceSpinner.setSelection(position);
                }
            }
        };

        getResources().getColor(R.color.ripple);
        //swap currency button ripple color
        AppUtils.applyRipple(swapButton);
        swapButton.setOnClickListener(swapCurrencies);
        // The initial show-or-hide state of the balance is read per user from device preferences;
        // tapping the balance toggles it.
        String userId = AppSession.getInstance().getUserId(this);
        walletBalanceView.setShowWalletBalance(DevicePrefs.isWalletBalanceShown(this, userId));
        walletBalanceView.setOnClickListener(v -> walletBalanceView.toggleShowWalletBalance());

        // Recomputes the source from a typed target amount with the operations of
        // updateTargetFromSource inverted. For example, converting PHP to BTC with a quote whose
        // product is BTC and ask 1,000,000, a typed target of 0.002 gives a source of 0.002 ×
        // 1,000,000 = 2000 PHP.
        targetWatcher = new TextWatcher() {
            public BigDecimal amount;

            @Override
            public void afterTextChanged(Editable s) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String _sourceCurr = (String) sourceSpinner.getSelectedItem();
                String _targetCurr = (String) targetSpinner.getSelectedItem();

                // find the quote from the list
                selectedQuote = findQuote(_sourceCurr, _targetCurr);

                if (selectedQuote == null) {
                    return;
                }

                BigDecimal _quote = null;
                if (selectedQuote.product.equals(_sourceCurr)) {
                    _quote = selectedQuote.bid;
                } else if (selectedQuote.product.equals(_targetCurr)) {
                    _quote = selectedQuote.ask;
                }

                if (_quote == null) {
                    return;
                }

                // Empty or lone-dot input counts as zero, and unparsable text falls back to zero
                // instead of throwing.
                if (s.toString().equals("") || s.toString().equals(".")) {
                    amount = new BigDecimal("0");
                } else {
                    try {
                        amount = new BigDecimal(s.toString());
                    } catch (Exception e) {
                        amount = new BigDecimal("0");
                    }
                }

                if (amount != null && amount.compareTo(BigDecimal.ZERO) != 0) {
                    // A zero or negative quote leaves the source untouched, so divide never sees a
                    // zero divisor.
                    if (_quote.compareTo(BigDecimal.ZERO) == 1 && amount != null) {
                        Receipt _coin = CoinRegistry.getInstance()
                                .getCoin(_sourceCurr);
                        int coinCount = 8;
                        if (_coin != null && _coin.count > 0) {
                            coinCount = _coin.count;
                        }

                        // This is the inverse of updateTargetFromSource, because the user typed
                        // the target amount. Source = target ÷ bid when the product is the source,
                        // and target × ask when the product is the target. The scale comes from
                        // the source currency's coin, defaulting to 8.
                        if (selectedQuote != null
                                && selectedQuote.product.equals(_sourceCurr)) {
                            amount = amount.divide(_quote, coinCount, RoundingMode.HALF_UP);
                        } else if (selectedQuote != null
                                && selectedQuote.product.equals(_targetCurr)) {
                            amount = amount.multiply(_quote)
                                    .setScale(coinCount, RoundingMode.HALF_UP);
                        }

                        sourceAmountView.setText(amount.stripTrailingZeros().toPlainString());
                    }
                } else {
                    // A zero target writes "0" to the source every time, without the first-zero
                    // skip that rateInitialized gives the source path.
                    sourceAmountView.setText("0");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        };

        // Each watcher is attached only while its own field has focus, so text one watcher writes
        // into the other field doesn't fire a watcher back and start a loop between the two
        // fields.
        targetAmountView.setOnFocusChangeListener((view, b) -> {
            if (b) {
                targetAmountView.addTextChangedListener(targetWatcher);
            } else {
                targetAmountView.removeTextChangedListener(targetWatcher);
            }
        });

        // Forwards each edit of the source field to updateTargetFromSource while the field has
        // focus.
        sourceWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateTargetFromSource(ConvertActivity.this, s.toString());
            }
        };

        sourceAmountView.setOnFocusChangeListener((view, b) -> {
            if (b) {
                sourceAmountView.addTextChangedListener(sourceWatcher);
            } else {
                sourceAmountView.removeTextChangedListener(sourceWatcher);
            }
        });
    }

    /**
     * Computes the target amount from source text. The bid is multiplied in when the quote's
     * product is the source and the ask is divided out when it is the target, at the target coin's
     * scale or 8 when unknown. BTC to PHP with bid 1,000,000 and a count of 2 turns 0.5 into
     * 500000.00, shown as 500000; PHP to BTC with ask 1,000,000 and count 8 turns 1000 into
     * 0.00100000, shown as 0.001.
     */
    public final void updateTargetFromSource(String text) {
        String _sourceCurr = (String) sourceSpinner.getSelectedItem();
        String _targetCurr = (String) targetSpinner.getSelectedItem();
        selectedQuote = findQuote(_sourceCurr, _targetCurr);

        if (selectedQuote == null) {
            return;
        }

        BigDecimal _quote = null;
        if (selectedQuote.product.equals(_sourceCurr)) {
            _quote = selectedQuote.bid;
        } else if (selectedQuote.product.equals(_targetCurr)) {
            _quote = selectedQuote.ask;
        }

        if (_quote == null) {
            return;
        }

        if (selectedQuote == null) {
            return;
        }

        // Empty text or a lone dot while typing a decimal counts as zero; any other unparsable
        // text also falls back to zero.
        if (text.equals("") || text.equals(".")) {
            parsedAmount = new BigDecimal("0");
        } else {
            try {
                parsedAmount = new BigDecimal(text);
            } catch (Exception e) {
                parsedAmount = new BigDecimal("0");
            }
        }

        if (parsedAmount != null && parsedAmount.compareTo(BigDecimal.ZERO) != 0) {
            // Nothing is written when the quote is zero or negative, which keeps divide from
            // failing on zero.
            if (_quote.compareTo(BigDecimal.ZERO) == 1 && parsedAmount != null) {
                Receipt _coin = CoinRegistry.getInstance()
                        .getCoin(_targetCurr);
                int count = 8;
                if (_coin != null && _coin.count > 0) {
                    count = _coin.count;
                }

                if (selectedQuote.product.equals(_sourceCurr)) {
                    parsedAmount = parsedAmount.multiply(_quote)
                            .setScale(count, RoundingMode.HALF_UP);

                } else if (selectedQuote.product.equals(_targetCurr)) {
                    parsedAmount = parsedAmount.divide(_quote, count, RoundingMode.HALF_UP);
                }

                // Plain notation without trailing zeros, e.g. 500000.00 displays as 500000.
                targetAmountView.setText(parsedAmount.stripTrailingZeros().toPlainString());
            }
        } else {
            // the first zero input only marks the rate as initialized
            if (!rateInitialized) {
                rateInitialized = true;
            } else {
                // Later zero inputs, such as clearing the field, reset the target to "0".
                targetAmountView.setText("0");
            }

        }
    }

    /**
     * Dismisses a leftover progress dialog and disposes each use case and the waiver acceptor's
     * repository; each is null-checked first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (disposable != null) {
            ((CryptoWaiverAcceptor) disposable).waiverRepository.dispose();
        }

        if (quotesLoader != null) {
            quotesLoader.dispose();
        }

        if (marketQuoteLoader != null) {
            marketQuoteLoader.dispose();
        }

        if (quoteStreamLoader != null) {
            quoteStreamLoader.dispose();
        }

        if (currencyLoader != null) {
            currencyLoader.dispose();
        }

        if (conversionService != null) {
            conversionService.dispose();
        }

        if (fiatDepositService != null) {
            fiatDepositService.dispose();
        }
    }

    /**
     * A null message falls back to the generic waiver error string.
     */
    public final void showWaiverError(String errorMsg) {
        String msg = errorMsg == null ? getString(R.string.convert_waiver_error) : errorMsg;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static helper that hides the waiver panel of the given screen.
     */
    public static void hideWaiverContainer(ConvertActivity convertActivity) {
        convertActivity.waiverContainer.setVisibility(View.GONE);
    }

    /**
     * Static helper that re-enables the waiver checkbox and accept button and hides the waiver
     * progress bar.
     */
    public static void resetWaiverControls(ConvertActivity convertActivity) {
        convertActivity.acceptWaiverButton.setEnabled(true);
        convertActivity.acceptWaiverCheckBox.setEnabled(true);
        convertActivity.waiverProgress.setVisibility(View.GONE);
    }

    /**
     * Up navigation finishes with a slide-out-right transition. The language items only set
     * languageChanged and fall through to the superclass handler, so the amounts survive the next
     * source selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            }
            case R.id.action_english:
            case R.id.action_tagalog:
                languageChanged = true;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog naming the currency, configures the wallet creator with an updater,
     * the currency and a config built for it, and subscribes with AccountCheckCallback. It reads
     * currencyLoader, set in initListeners, and addressProvider, set in onCreate.
     */
    public static void createWallet(ConvertActivity activity, String currency) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        activity.progressDialog = ProgressDialog.show(activity, null,
                "Creating your " + currency + " wallet");
        activity.currencyLoader.setUpdater(new WalletUpdater(activity));
        activity.currencyLoader.currency = currency;
        CurrencyItem item = activity.addressProvider.createConfig(currency);
        activity.currencyLoader.setSettings(item);
        activity.currencyLoader.subscribe(Schedulers.io(),
                AndroidSchedulers.mainThread(),
                new AccountCheckCallback(activity));
    }

    /**
     * Writes "1 product ~ rate currency" for the selected pair, picking bid or ask as the amount
     * watchers do. Rates with no fractional part, or with five or more integer digits, are grouped
     * with no decimals, so 1234567.89 shows as 1,234,568 and 50000 as 50,000. Nothing changes when
     * quotes aren't ready or no quote matches.
     */
    public static void updateRateLabel(ConvertActivity convertActivity) {
        if (convertActivity.quotesReady && convertActivity.quotes != null
                && convertActivity.quotes.size() > 0) {
            String _sourceCurr = (String) convertActivity.sourceSpinner.getSelectedItem();
            String _targetCurr = (String) convertActivity.targetSpinner.getSelectedItem();
            convertActivity.selectedQuote = convertActivity.findQuote(_sourceCurr, _targetCurr);
            BigDecimal _quote = null;

            if (convertActivity.selectedQuote != null
                    && convertActivity.selectedQuote.product.equals(_sourceCurr)) {
                _quote = convertActivity.selectedQuote.bid;
            } else if (convertActivity.selectedQuote != null
                    && convertActivity.selectedQuote.product.equals(_targetCurr)) {
                _quote = convertActivity.selectedQuote.ask;
            }

            if (_quote != null) {
                String _rate = _quote.stripTrailingZeros().toPlainString();
                String _formattedRate = "";

                // The integer part is measured on the stripped plain string, e.g. 12345.6 has five
                // digits and shows as 12,346.
                if (_rate.contains(".")) {
                    int _len = _rate.substring(0, _rate.indexOf(".")).length();
                    if (_len >= 5) {
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        _formattedRate = formatter.format(_quote);
                    }
                } else {
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    _formattedRate = formatter.format(_quote);
                }

                // below five integer digits, round the rate to five significant digits
                if (TextUtils.isEmpty(_formattedRate)) {
                    // For 0.000123456, precision 6 and scale 9 give a diff of -1 and a new scale
                    // of 8, so the rate shows as 0.00012346; for 2.5 the scale grows to 4 and
                    // stripping zeros leaves 2.5.
                    int diff = 5 - _quote.precision();
                    BigDecimal temp = _quote.setScale(_quote.scale() + diff, RoundingMode.HALF_UP);
                    _formattedRate = temp.stripTrailingZeros().toPlainString();
                }

                if (!TextUtils.isEmpty(_formattedRate)) {
                    // The label always shows one unit of the quote's product, whichever side the
                    // user picked as source.
                    String rateMsg = "1 " + convertActivity.selectedQuote.product
                            + " ~ " + _formattedRate + " " + convertActivity.selectedQuote.currency;
                    convertActivity.exchangeRateView.setText(rateMsg);
                }
            }
        }
    }
}
