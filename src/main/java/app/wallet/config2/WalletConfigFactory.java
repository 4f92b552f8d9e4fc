/*
 * Builds a CurrencyItem for a symbol in three layers, each able to overwrite the one before. First
 * come the hard-coded icon and flags for each symbol. Then the receive and send copy comes from
 * the disclaimer factory. Last come the server wallet settings from the info provider. The static
 * supported list is checked only to report unknown symbols, and an item is still built and
 * returned for them.
 */
package app.wallet.config2;

import android.text.TextUtils;

import asia.coins.mobile.R;

import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoProvider;
import app.crypto.WalletConfig;
import app.crypto.WalletCopy;

import wallet.util.WalletUtils;

import java.util.Arrays;

public class WalletConfigFactory {
    public CryptoInfoProvider settings;
    public CryptoDisclaimerFactory disclaimerFactory;

/**
 * Symbols accepted by isSupported, which CoinListLoader also uses to filter its coin list;
 * createConfig still configures a symbol outside this list but reports it.
 */
public static final String[] SUPPORTED_CURRENCIES = new String[]{
    "PBTC", "BTC", "THB", "ETH", "BCH", "XRP"
};

/**
 * Linear, case-sensitive lookup; a null currency returns false rather than throwing.
 */
public static boolean isSupported(String currency)
{
    return Arrays.asList(SUPPORTED_CURRENCIES).contains(currency);
}

    public WalletConfigFactory(CryptoInfoProvider settings, CryptoDisclaimerFactory disclaimerFactory) {
        this.settings = settings;
        this.disclaimerFactory = disclaimerFactory;
    }

    /**
     * symbol must be non-null, since the first equals call would throw NullPointerException.
     */
    public CurrencyItem createConfig(final String symbol) {
        CurrencyItem config = new CurrencyItem(symbol);

        // If the info provider has an entry for PBTC, the later settings block overwrites the
        // longName, shouldShow, sellEnabled and decimalPlaces set here.
        if (symbol.equals("PBTC")) {
            config.iconResId = R.drawable.ic_crypto_btc;
            config.longName = "Philippine Peso";
            config.shouldShow = true;
            config.sellEnabled = false;
            config.decimalPlaces = 2;
        } else if (symbol.equals("BTC")) {
            config.iconResId = R.drawable.ic_crypto_btc;
        } else if (symbol.equals("ETH")) {
            config.iconResId = R.drawable.ic_crypto_eth;
            config.isToken = true;
        } else if (symbol.equals("BCH")) {
            config.iconResId = R.drawable.ic_crypto_bch;
        } else if (symbol.equals("XRP")) {
            config.iconResId = R.drawable.ic_crypto_xrp;
        } else if (symbol.equals("USDC")) {
            config.iconResId = R.drawable.ic_crypto_usdc;
            config.isToken = true;
        }

        // When no copy exists for the symbol, the receive and send text fields keep whatever
        // CurrencyItem's constructor gave them.
        if (disclaimerFactory.getDisclaimer(symbol) != null) {
            WalletCopy disclaimer = disclaimerFactory.getDisclaimer(symbol);
            config.receiveTitle = disclaimer.receiveTitle;
            config.receiveWarning = disclaimer.receiveWarning;
            config.receiveAction = disclaimer.receiveAction;
            config.receiveNotice = disclaimer.receiveNotice;
            config.receiveInstructions = disclaimer.receiveInstructions;
            config.sendWarning = disclaimer.sendWarning;
        }

        // A settings entry marks the item presentInWalletConfig and sellEnabled true, overriding
        // the false set for PBTC above.
        if (settings.getInfo(symbol) != null) {

            WalletConfig info = settings.getInfo(symbol);
            config.longName = info.longName;
            config.sellOrderOutlet = info.sellOrderOutletId;
            config.internalAddressCheckUrl = info.internalAddressCheckUrl;
            config.cashoutFeesUrl = info.cashoutFeesUrl;
            // isEmpty treats both null and "" as missing; for ETH with no fees URL this yields
            // /v3/crypto-payments/fees/ETH/.
            if (TextUtils.isEmpty(config.cashoutFeesUrl)) {
                // fall back to the default fees endpoint for this symbol
                config.cashoutFeesUrl = String.format("/v3/crypto-payments/fees/%s/", config.symbol);
            }
            config.keypathForIsInternalFlag = info.keypathForIsInternalFlag;
            config.addressKeypathForExternalTransfer = info.addressKeypathForExternalTransfer;
            config.addressKeypathForInternalTransfer = info.addressKeypathForInternalTransfer;
            config.externalWalletCreationPutUrl = info.externalWalletCreationPutUrl;
            config.addressKeypathForReceiveFromPut = info.addressKeypathForReceiveFromPut;
            config.blockchainLinkProvider = info.blockchainLinkProvider;
            config.shouldShow = info.shouldShow;
            config.presentInWalletConfig = true;
            config.sellEnabled = true;
            config.index = info.index;
            config.externalWalletCreationSellOrderOutlet = info.externalWalletCreationSellOrderOutlet;
            config.internalWalletCreationPostUrl = info.internalWalletCreationPostUrl;
            config.decimalPlaces = info.extendedDecimalDigits;
        }

        // Runs after the item is fully built, so an unsupported symbol still gets a usable item
        // and only a report message is sent.
        if (!isSupported(symbol))
            WalletUtils.reportMessage(String.format("WalletConfigFactory: Unsupported Currency %s", symbol));


        return config;
    }
}
