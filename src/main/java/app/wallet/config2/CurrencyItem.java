package app.wallet.config2;

import android.text.TextUtils;

/**
 * Per-currency wallet settings as WalletConfigFactory builds them: symbol defaults first, then the
 * disclaimer copy (WalletCopy), then the remote wallet info (WalletConfig). Fields left unset by
 * all three keep the defaults given here.
 */
public class CurrencyItem {
    public String symbol;
    public String longName = "";
    public int iconResId;
    public boolean shouldShow = true;
    public boolean sellEnabled;
    public int decimalPlaces = 8;
    public boolean isToken;
    public boolean presentInWalletConfig;
    public int index;

    public String receiveTitle;
    public String receiveWarning;
    public String receiveAction;
    public String receiveNotice;
    public String receiveInstructions;
    public String sendWarning;

    public String sellOrderOutlet;
    public String internalAddressCheckUrl;
    public String cashoutFeesUrl;
    public String keypathForIsInternalFlag;
    public String addressKeypathForExternalTransfer;
    public String addressKeypathForInternalTransfer;
    public String externalWalletCreationPutUrl;
    public String addressKeypathForReceiveFromPut = "address";
    public String blockchainLinkProvider;
    public String externalWalletCreationSellOrderOutlet;
    public String internalWalletCreationPostUrl;

    public CurrencyItem(String symbol) {
        this.symbol = symbol;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The long name when one is known, else the symbol.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(longName) ? symbol : longName;
    }

    /**
     * Token wallets (ETH, USDC) are held on Coins Pro: the card shows "powered by" and offers the
     * price chart instead of add-funds.
     */
    public boolean isCoinsProPowered() {
        return isToken;
    }
}
