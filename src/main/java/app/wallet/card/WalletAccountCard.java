/*
 * Builds one wallet-account card for a single currency and keeps it in step with that currency's
 * wallet in AppSession. The constructor inflates the layout, loads the currency's CurrencyItem
 * config, and wires the buttons to listener classes that call back into this object. refresh()
 * writes the balance, the peso estimate and the pending amount. send() and receive() run
 * createWallet first when no wallet is cached, and WalletCreateCallback then dismisses
 * progressDialog and calls openSend, openReceive or openChart. BalanceToggleListener and
 * AmountToggleListener read balanceHidden and autoResizeActive to decide the next state.
 */
package app.wallet.card;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import asia.coins.mobile.R;

import app.account.QuoteService;
import app.account.Receipt;
import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.limits.dialog.UpgradeLimitsDialog;
import app.navigation.SessionAwareNavigator;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;
import app.wallet.account.WalletCreator;
import app.wallet.account.WalletUpdater;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.WalletConfigFactory;
import app.coin.model.Coin;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartActivity;
import com.braletix.coinsapp.views.CreateEthWalletActivity;
import com.braletix.coinsapp.views.WalletReceiveActivity;
import com.braletix.coinsapp.views.WalletSendActivity;

import wallet.util.WalletUtils;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.core.widget.TextViewCompat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * All views are looked up once in the constructor, so every other method assumes construction has
 * finished.
 */
public class WalletAccountCard implements WalletActions, Serializable {
    /**
     * Set by createWallet and dismissed by WalletCreateCallback; it stays null until the first
     * wallet creation.
     */
    public ProgressDialog progressDialog;
    /**
     * Session captured at construction. refresh reads balances through it, while the other methods
     * call AppSession.getInstance() each time.
     */
    public AppSession appState;
    public FragmentActivity activity;
    public View view;

    /**
     * Starts false. BalanceToggleListener reads it to choose both the next value and the value it
     * tracks.
     */
    public boolean balanceHidden;
    /**
     * True while the auto-sized amount view is shown; only setAutoResizeEnabled changes it.
     */
    public boolean autoResizeActive = false;

    /**
     * Per-currency config. Its display name, symbol, long name, isCoinsProPowered flag and
     * external creation URL shape the layout, the chart intent and the receive route.
     */
    public CurrencyItem balanceInfo;
    public FrameLayout amountContainer;
    public TextView phpSymbolView;
    public TextView btcSymbolView;
    public TextView currencySymbolView;
    /**
     * The plain and auto-sized amount views always get the same text; setAutoResizeEnabled keeps
     * exactly one of them visible.
     */
    public AppCompatTextView currencyAmountView;
    public AppCompatTextView currencyAmountAutoResizeView;
    public TextView currencyConversionView;
    public View walletButtonPanel;
    public View sendButton;
    public View receiveButton;
    public View convertButton;
    public View addFundsButton;
    public View checkPricesButton;
    public View historyButton;

    /**
     * Currency code used for the cached-wallet checks in send, receive and refresh, and sent as
     * the "currency" extra.
     */
    public String currency;
    public final WalletCreator walletCreator;
    /**
     * Assigned as the constructor's last step; only BalanceToggleListener reads it.
     */
    public BalanceChangeListener balanceListener;
    /**
     * label selects the session wallet and the peso conversion in refresh, count sets the
     * displayed decimal places, and detail prefixes the pending text.
     */
    public Receipt walletInfo;
    public TextView pendingText;

    public WalletAccountCard(FragmentActivity activity, String currency, Receipt walletInfo, BalanceChangeListener listener) {
        this.activity = activity;
        this.walletInfo = walletInfo;
        this.currency = currency;

        LayoutInflater inflater = LayoutInflater.from(this.activity);

        // Requires the activity's Application to be MainApplication; otherwise this cast throws
        // ClassCastException.
        WalletApi api = ((MainApplication) activity.getApplication()).getClientFactory().getAssetService();
        walletCreator = new WalletCreator(api, new AccountMapper());
        walletCreator.setUpdater(new WalletUpdater(this.activity));

        // Inflated with no parent, so the holder must attach getView() itself.
        view = inflater.inflate(R.layout.card_wallet_account3, null);

        appState = AppSession.getInstance();

        CryptoDisclaimerFactory disclaimerFactory = new CryptoDisclaimerFactory(activity.getResources());
        CryptoInfoRepository infoRepository = new CryptoInfoRepository(activity);
        // The config is built before the view setup because the symbol, display name and
        // isCoinsProPowered lines below read it.
        balanceInfo = new WalletConfigFactory(infoRepository, disclaimerFactory).createConfig(currency);

        amountContainer = view.findViewById(R.id.amountContainer);
        phpSymbolView = view.findViewById(R.id.phpSymbol);
        btcSymbolView = view.findViewById(R.id.btcSymbol);
        currencyAmountView = view.findViewById(R.id.currencyAmount);
        currencyAmountAutoResizeView = view.findViewById(R.id.currencyAmountAutoResize);
        currencyConversionView = view.findViewById(R.id.currencyConversion);
        currencySymbolView = view.findViewById(R.id.currencySymbol);
        TextView poweredBy = view.findViewById(R.id.poweredBy);

        currencySymbolView.setText(balanceInfo.getDisplayName());
        phpSymbolView.setVisibility(View.GONE);
        btcSymbolView.setText(balanceInfo.symbol);
        poweredBy.setVisibility(balanceInfo.isCoinsProPowered() ? View.VISIBLE : View.GONE);

        // Kept INVISIBLE, so it still holds its space, until refresh has a nonzero balance to
        // convert.
        currencyConversionView.setVisibility(View.INVISIBLE);
        walletButtonPanel = view.findViewById(R.id.walletButtonPanel);
        // The buttons stay hidden until the first refresh, which always makes the panel visible.
        walletButtonPanel.setVisibility(View.INVISIBLE);
        convertButton = view.findViewById(R.id.convertButton);
        // Uniform auto-size lets the alternate amount view shrink its text to fit when
        // setAutoResizeEnabled switches to it.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(currencyAmountAutoResizeView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        historyButton = view.findViewById(R.id.historyButton);
        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(historyButton);

        // Each button gets its own listener object holding this card; the history listener also
        // gets the currency.
        historyButton.setOnClickListener(new WalletHistoryClickListener(this, currency));

        sendButton = view.findViewById(R.id.sendButton);

        sendButton.setOnClickListener(new SendButtonListener(this));

        receiveButton = view.findViewById(R.id.receiveButton);

        receiveButton.setOnClickListener(new ReceiveButtonListener(this));
        addFundsButton = view.findViewById(R.id.addFundsButton);
        checkPricesButton = view.findViewById(R.id.checkPricesButton);

        // When isCoinsProPowered is true, the Add Funds button is swapped for Check Prices, which
        // opens the chart directly.
        if (balanceInfo.isCoinsProPowered()) {
            addFundsButton.setVisibility(View.GONE);
            checkPricesButton.setVisibility(View.VISIBLE);
            checkPricesButton.setOnClickListener(click -> openChart());
        }

        pendingText = view.findViewById(R.id.pendingText);

        poweredBy.setOnClickListener(new PoweredByClickListener(this));

        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(convertButton);
        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(sendButton);
        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(receiveButton);

        currencySymbolView.setOnClickListener(new BalanceToggleListener(this));
        amountContainer.setOnClickListener(new AmountToggleListener(this));
        // With false, the fit check is skipped, so the plain amount view always starts visible and
        // autoResizeActive starts false.
        setAutoResizeEnabled(false);
        // Applies the field's initial false: the hide icon, with amountContainer and the
        // conversion line INVISIBLE.
        setBalanceHidden(balanceHidden);

        this.balanceListener = listener;
    }

    /**
     * The Coin is built from the config's symbol and long name and sent as the "currency" extra.
     * The chart is started without a result code. WalletCreateCallback also lands here for any
     * action other than 0 or 1.
     */
    public final void openChart() {
        Coin chartCurrency = Coin.forSymbolAndName(balanceInfo.symbol, balanceInfo.longName);
        Intent intent = new Intent(activity, DigitalCurrencyChartActivity.class);
        intent.putExtra("currency", chartCurrency);
        intent.putExtra("pin", AppSession.getInstance().pin);
        ContextCompat.startActivity(activity, intent, null);
    }

    public final void openReceive() {
        // The event is logged before the selfie prompt, so it is recorded even when the user
        // dismisses the prompt.
        WalletUtils.logEvent(activity, "Home Click Receive", new Pair[]{new Pair("currency", currency)});

        // The receive screen opens only from onConfirm; onDismiss does nothing and leaves the user
        // on the card.
        SelfiePromptDialog.showSelfiePrompt(activity, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(activity, WalletReceiveActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("currency", currency);

                activity.startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Opens the send screen with no wallet check; send() and WalletCreateCallback call it once a
     * wallet is cached or has been created.
     */
    public final void openSend() {
        WalletUtils.logEvent(activity, "Home Click Send", new Pair[]{new Pair("currency", currency)});

        Intent intent = new Intent(activity, WalletSendActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("currency", currency);

        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void receive() {
        // && binds tighter than ||, so this branch runs when the creation URL is empty, or when
        // the wallet is cached and not autoLoad. Examples: empty URL and no cached wallet goes to
        // createWallet; cached and verified goes to openReceive; cached and unverified goes to the
        // upgrade dialog; URL set and no cached wallet falls to the else branch.
        if (AppSession.getInstance().getWallet(currency).cached && !AppSession.getInstance().getWallet(currency).autoLoad
                || TextUtils.isEmpty(balanceInfo.externalWalletCreationPutUrl)) {
            if (!AppSession.getInstance().getWallet(currency).cached) {
                // Action 1 makes WalletCreateCallback open receive after creation succeeds.
                createWallet(currency, 1);
            } else {
                if (AppSession.getInstance().getWallet(currency).verified) {
                    openReceive();
                } else {
                    showUpgradeLimits();
                }
            }
        } else {
            // A non-empty creation URL with an uncached or autoLoad wallet hands off to
            // CreateEthWalletActivity through the session-aware navigator, without animation and
            // with finish set to false.
            SessionAwareNavigator navigator = new SessionAwareNavigator(activity);

            navigator.animate = false;
            Intent intent = new Intent(navigator.activity, CreateEthWalletActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("currency", currency);
            intent.putExtra("finish", false);
            navigator.startIfLoggedIn(intent);
        }
    }

    /**
     * Send needs a cached wallet. Without one, createWallet runs with action 0 and
     * WalletCreateCallback opens send when it succeeds.
     */
    @Override
    public void send() {
        if (!AppSession.getInstance().getWallet(currency).cached) {
            createWallet(currency, 0);
        } else {
            openSend();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * The uncached check uses currency, while the balance and pending lookups use
     * walletInfo.label.
     */
    @Override
    public void refresh() {
        walletButtonPanel.setVisibility(View.VISIBLE);

        // With no cached wallet, only the amounts are reset to 0; the conversion and pending views
        // keep their current state.
        if (!AppSession.getInstance().getWallet(currency).cached) {
            currencyAmountView.setText("0");
            currencyAmountAutoResizeView.setText("0");
        } else {
            BigDecimal balance = appState.getWallet(walletInfo.label).getBalance(activity);

            // compareTo ignores scale, so 0.000 counts as zero here where equals would not.
            if (balance.compareTo(BigDecimal.ZERO) == 0) {
                currencyAmountView.setText("0");
                currencyAmountAutoResizeView.setText("0");
            } else {
                // count 2 means exactly two decimals with grouping, truncated: 1234.567 becomes
                // 1234.56, shown as "1,234.56". The rounded value goes into a separate local, so
                // balance stays unrounded for the conversion below.
                if (walletInfo.count == 2) {
                    DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
                    BigDecimal amount = balance.setScale(2, RoundingMode.DOWN);
                    String amountText = formatter.format(amount);

                    currencyAmountView.setText(amountText);
                    currencyAmountAutoResizeView.setText(amountText);
                } else {
                    // Other positive counts truncate to that many places and then strip zeros:
                    // with count 4, 1.50009 becomes 1.5000, shown as "1.5". A count of zero or
                    // less keeps full precision. toPlainString avoids exponents: stripped 100 is
                    // 1E+2 but prints "100". The truncated balance also feeds the conversion.
                    if (walletInfo.count > 0) {
                        balance = balance.setScale(walletInfo.count, RoundingMode.DOWN);
                    }
                    currencyAmountView.setText(balance.stripTrailingZeros().toPlainString());
                    currencyAmountAutoResizeView.setText(balance.stripTrailingZeros().toPlainString());
                }
            }

            // Each supported label multiplies by its static bid in QuoteService; any other label
            // leaves the conversion line untouched. Example: 0.5 BTC at a bid of 2000000 gives
            // 1000000.00, which the pattern formats as "1,000,000" and shows as "≈ ₱ 1,000,000".
            if (walletInfo.label.equals("BTC")) {
                BigDecimal conversion = balance.multiply(QuoteService.btcBid);

                // A zero balance clears and hides the line instead of showing a zero estimate.
                if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    currencyConversionView.setVisibility(View.INVISIBLE);
                    currencyConversionView.setText("");

                } else {
                    final DecimalFormat formatter = new DecimalFormat("#,###,###.##");

                    // Rounded HALF_UP to two places before formatting, so the pattern's optional
                    // decimals print at most two digits and drop trailing zeros: 1234.50 prints as
                    // "1,234.5".
                    conversion = conversion.setScale(2, RoundingMode.HALF_UP);

                    String converted = formatter.format(conversion);
                    // Setting visibility here replaces whatever setBalanceHidden last chose for
                    // this view.
                    currencyConversionView.setVisibility(View.VISIBLE);
                    currencyConversionView.setText("≈ ₱ " + converted);
                }
            }

            // Same steps as the BTC block; the blocks differ only in the label and the
            // QuoteService bid field.
            if (walletInfo.label.equals("ETH")) {
                BigDecimal conversion = balance.multiply(QuoteService.ethBid);

                if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    currencyConversionView.setVisibility(View.INVISIBLE);
                    currencyConversionView.setText("");

                } else {
                    final DecimalFormat formatter = new DecimalFormat("#,###,###.##");

                    conversion = conversion.setScale(2, RoundingMode.HALF_UP);

                    String converted = formatter.format(conversion);
                    currencyConversionView.setVisibility(View.VISIBLE);
                    currencyConversionView.setText("≈ ₱ " + converted);
                }
            }

            if (walletInfo.label.equals("BCH")) {
                BigDecimal conversion = balance.multiply(QuoteService.bchBid);

                if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    currencyConversionView.setVisibility(View.INVISIBLE);
                    currencyConversionView.setText("");
                } else {
                    final DecimalFormat formatter = new DecimalFormat("#,###,###.##");

                    conversion = conversion.setScale(2, RoundingMode.HALF_UP);

                    String converted = formatter.format(conversion);
                    currencyConversionView.setVisibility(View.VISIBLE);
                    currencyConversionView.setText("≈ ₱ " + converted);
                }
            }

            if (walletInfo.label.equals("XRP")) {
                BigDecimal conversion = balance.multiply(QuoteService.xrpBid);

                if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    currencyConversionView.setVisibility(View.INVISIBLE);
                    currencyConversionView.setText("");
                } else {
                    final DecimalFormat formatter = new DecimalFormat("#,###,###.##");

                    conversion = conversion.setScale(2, RoundingMode.HALF_UP);

                    String converted = formatter.format(conversion);
                    currencyConversionView.setVisibility(View.VISIBLE);
                    currencyConversionView.setText("≈ ₱ " + converted);
                }
            }

            if (walletInfo.label.equals("USDC")) {
                BigDecimal conversion = balance.multiply(QuoteService.usdcBid);

                if (balance.compareTo(BigDecimal.ZERO) == 0) {
                    currencyConversionView.setVisibility(View.INVISIBLE);
                    currencyConversionView.setText("");
                } else {
                    final DecimalFormat formatter = new DecimalFormat("#,###,###.##");

                    conversion = conversion.setScale(2, RoundingMode.HALF_UP);

                    String converted = formatter.format(conversion);
                    currencyConversionView.setVisibility(View.VISIBLE);
                    currencyConversionView.setText("≈ ₱ " + converted);
                }
            }

            // Stripped first so that 0.0500 prints as 0.05; a zero pending amount hides the line.
            BigDecimal pendingAmount = appState.getWallet(walletInfo.label).pendingBalance.stripTrailingZeros();

            if (pendingAmount.compareTo(BigDecimal.ZERO) == 0) {
                pendingText.setVisibility(View.INVISIBLE);
            } else {
                pendingText.setVisibility(View.VISIBLE);
                String pendingLabel = walletInfo.detail;
                String pendingValue = pendingAmount.toPlainString();
                // The detail text and amount are inserted into an HTML string, with the amount
                // wrapped in bold tags.
                Spanned text = Html.fromHtml("receiving: " + pendingLabel + " <b>" + pendingValue + "</b>");
                pendingText.setText(text);
            }
        }
    }

    /**
     * Starts wallet creation in the background behind a modal progress dialog. action decides what
     * WalletCreateCallback does on success: 0 opens send, 1 opens receive, and any other value
     * opens the chart.
     */
    public final void createWallet(String currency, int action) {
        String message = "Creating your " + currency + " wallet";

        // Stored in the field so that WalletCreateCallback can dismiss it on either outcome.
        progressDialog = ProgressDialog.show(activity, null, message);
        walletCreator.currency = currency;
        walletCreator.setSettings(balanceInfo);
        // The work runs on RxJava's io scheduler and the callback on the Android main thread, so
        // the callback can touch views.
        walletCreator.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletCreateCallback(this, action, currency));
    }

    public final void showUpgradeLimits() {
        UpgradeLimitsDialog dialogFragment = UpgradeLimitsDialog.newInstanceCryptoWallet();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, "upgrade-limits-fragment");
        // commitAllowingStateLoss does not throw when the activity has already saved its state,
        // which can happen when WalletCreateCallback reaches this after async creation.
        ft.commitAllowingStateLoss();
    }

    /**
     * true shows the ic_wallet_show icon and makes amountContainer and the conversion line
     * VISIBLE; false shows ic_wallet_hide and makes both INVISIBLE, which keeps their space.
     */
    @Override
    public void setBalanceHidden(boolean balanceHidden) {
        this.balanceHidden = balanceHidden;

        int resourceId = balanceHidden ? R.drawable.ic_wallet_show : R.drawable.ic_wallet_hide;

        currencySymbolView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);

        amountContainer.setVisibility(balanceHidden ? View.VISIBLE : View.INVISIBLE);
        currencyConversionView.setVisibility(balanceHidden ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Turning this off always applies. Turning it on is refused when the plain text is not cut at
     * its measured width.
     */
    public void setAutoResizeEnabled(boolean enabled) {
        // If nothing is cut, the ellipsized result equals the auto-size view's text, which refresh
        // set to the same string. For example, "1,234.56" that fits stays "1,234.56", while a
        // longer amount becomes a shorter string ending in an ellipsis.
        CharSequence truncated = TextUtils.ellipsize(
                currencyAmountView.getText(),
                currencyAmountView.getPaint(),
                currencyAmountView.getMeasuredWidth(),
                TextUtils.TruncateAt.END);

        // The plain amount already fits, so the auto-resize view is not needed
        if (enabled && truncated.toString().equals(currencyAmountAutoResizeView.getText().toString())) {
            // autoResizeActive keeps its current value, so the next tap on amountContainer asks to
            // enable again.
            return;
        }

        autoResizeActive = enabled;
        currencyAmountView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        currencyAmountAutoResizeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
