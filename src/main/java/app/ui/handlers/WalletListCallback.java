/*
 * Handles the wallet list load for the wallets fragment. Success saves the wallets, shows the
 * tabs, stops the refresh spinner, and reads then clears the application's push flag. It rebuilds
 * the tabs when the feed was never loaded or the flag was set, then refreshes every wallet page
 * and reselects a wallet from arguments. It may also reload the first feed page and pending
 * orders. Both paths append short step markers to a string key, and errors show a connection
 * MessageBar when an error dialog exists.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.MainApplication;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.auth.ApiErrorResponse;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.messagebar.widget.MessageBar;
import app.util.StringUtil;

import java.util.List;

public class WalletListCallback implements ResultCallback<List<Wallet>> {
    private final WalletsFragment wallet;

    public WalletListCallback(WalletsFragment wallet) {
        this.wallet = wallet;
    }

    @Override
    public void onSuccess(Result.SuccessResult<List<Wallet>> result) {
        List<Wallet> wallets = result.value;
        // Wallets are saved first, so they are kept even if a later step throws.
        WalletUtils.saveWallets(this.wallet.getContext(), wallets);

        StringBuilder walletKey = new StringBuilder();
        // After the count, each wallet appends ':' and its currency hash, then ',' and the hash of
        // its balance as plain text. The key therefore reflects the count, the currencies and the
        // balances.
        walletKey.append(StringUtil.joiner(":ws=").append(wallets.size()).toString());

        for (Wallet walletItem : wallets) {
            walletKey.append(":");
            walletKey.append(walletItem.currency.hashCode());
            walletKey.append(",");
            // toPlainString avoids exponent notation, so a balance of 1E+3 is hashed as the text
            // 1000.
            walletKey.append(walletItem.getBalance(wallet.getContext()).toPlainString().hashCode());
        }

        if (!wallet.walletTabs.isShown()) {
            wallet.walletTabs.setVisibility(View.VISIBLE);
        }

        walletKey.append(StringUtil.joiner(":wtv=").append(wallet.walletTabs.isShown()).toString());
        // The spinner and feedLoading are cleared before the push-flag and tab work, so an
        // exception later on does not leave them set.
        wallet.swipeContainer.setRefreshing(false);
        this.wallet.feedLoading = false;
        // pushEnabled stays false if reading the application fails.
        boolean pushEnabled = false;

        try {
            MainApplication application = (MainApplication) this.wallet.getHostActivity().getApplication();
            pushEnabled = application.getPushEnabled();
            walletKey.append(":fwr=" + application.getPushEnabled());
            // The flag is cleared after being read, so the next wallet load sees false unless
            // something sets it again.
            if (application.getPushEnabled()) {
                application.setPushEnabled(false);
            }
        } catch (Exception applicationEx) {
            // A failure reading the application is reported and the method carries on; it only
            // returns early if reporting itself throws.
            try {
                walletKey.append(":fwrE");
                WalletUtils.reportException(applicationEx);
                applicationEx.printStackTrace();
            } catch (Exception reportEx) {
                reportEx.printStackTrace();
                WalletUtils.reportException(reportEx);
                return;
            }
        }

        try {
            // Tabs are rebuilt on the first load, and again whenever the push flag was set.
            if (!this.wallet.feedLoaded || pushEnabled) {
                this.wallet.updateWalletTabs();
                this.wallet.feedLoaded = true;
                walletKey.append(":fwrT");
            }
            int walletPageCount = this.wallet.walletPagerAdapter.getCount();
            walletKey.append(":wsc=" + walletPageCount);
            // Each page fragment is cast to WalletSlideFragment and refreshed. Any other fragment
            // type throws, which the catch below handles, and the remaining steps are skipped.
            for (int index = 0; index < walletPageCount; index++) {
                ((WalletSlideFragment) this.wallet.walletPagerAdapter.getFragmentAt(index)).refreshWallet();
                walletKey.append(":wsr=" + index);
            }
            WalletsFragment.selectWalletFromArgs(this.wallet);
            if (this.wallet.shouldRefresh) {
                this.wallet.loadFeedPage(1);
            }
            // Pending orders are only refreshed above verification level 1.
            if (AppSession.getInstance().getVerificationLevel(this.wallet.getContext()) > 1) {
                this.wallet.refreshPendingOrders();
            }
        } catch (Exception ex) {
            // Any failure in the block above is printed and reported rather than passed to the
            // caller.
            ex.printStackTrace();
            WalletUtils.reportException(ex);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        StringBuilder errorKey = new StringBuilder();

        // The key collects the response status and field name, the code and the message, each only
        // when present.
        if (error.hasResponse()) {
            ApiErrorResponse response = error.response;
            errorKey.append(StringUtil.joiner(":aers").append(response.statusCode).append(":aerei").append(response.fieldName).toString());
        }

        if (error.getCode() != null) {
            errorKey.append(StringUtil.joiner(":c=").append(error.getCode()).toString());
        }

        if (error.getMessage() != null) {
            errorKey.append(StringUtil.joiner(":e=").append(error.getMessage()).toString());
        }

        // The connection MessageBar is only shown when the fragment already holds an error dialog;
        // otherwise nothing is displayed.
        if (wallet.errorDialog != null) {
            final MessageBar alert = MessageBar.make(this.wallet.getHostActivity(), "Connection Error", MessageBar.ERROR);
            alert.setTopOffset(80);
            alert.show();
        }
    }
}
