/*
 * Builds a ScreenSlidePagerAdapter over the coins in the shared CoinRegistry and attaches it to
 * the WalletsFragment's walletSlider. A false result, an error, or a true result while the
 * registry is still empty reports an exception through WalletUtils and leaves the pager as it was.
 */
package app.ui.handlers;

import wallet.util.WalletUtils;

import app.account.CoinRegistry;
import app.base.task.Result;
import app.base.task.ResultCallback;

/**
 * Handles the result of the currencies request: sets up the wallet pager adapter once currencies are available
 * and reports an exception otherwise.
 */
public class CurrenciesCallback implements ResultCallback<Boolean> {

    public final WalletsFragment walletsFragment;

    public CurrenciesCallback(WalletsFragment walletsFragment) {
        this.walletsFragment = walletsFragment;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        // The if below unboxes this value, so a null result value throws a NullPointerException.
        Boolean hasNewCurrency = result.value;

        if (hasNewCurrency) {
            CoinRegistry coinRegistry = CoinRegistry.getInstance();
            if (coinRegistry.isEmpty()) {
                final Exception limboStateException = new Exception("WalletsFragment.GetCurrenciesUseCase. Currencies still empty");
                WalletUtils.reportException(limboStateException);
            } else {
                // The adapter is an inner class of the fragment, so it is created through the
                // fragment instance and uses its base activity's support fragment manager.
                walletsFragment.walletPagerAdapter = walletsFragment.new ScreenSlidePagerAdapter(walletsFragment.getBaseActivity().getSupportFragmentManager(), coinRegistry.coins);
                walletsFragment.walletSlider.setAdapter(walletsFragment.walletPagerAdapter);

                walletsFragment.walletPagerAdapter.notifyDataSetChanged();
            }
        } else {
            WalletUtils.reportException(new Exception("WalletsFragment.GetCurrenciesUseCase. Currencies error"));
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        WalletUtils.reportException(new Exception("WalletsFragment.GetCurrenciesUseCase. Currencies error"));
    }
}
