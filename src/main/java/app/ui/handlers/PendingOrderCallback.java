/*
 * Turns the result of a pending-order lookup into the state of WalletsFragment's pending-order
 * card. On success it creates the shared TellerExchangeLoader instance if needed and passes
 * whether its teller field is set. Errors leave the card as it was.
 */
package app.ui.handlers;

import f.e.a.a.teller.TellerExchangeLoader;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class PendingOrderCallback implements ResultCallback<Boolean> {
    public final WalletsFragment walletsFragment;

    public PendingOrderCallback(WalletsFragment walletsFragment) {
        this.walletsFragment = walletsFragment;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (TellerExchangeLoader.instance == null) {
            TellerExchangeLoader.instance = new TellerExchangeLoader();
        }
        if (TellerExchangeLoader.instance.teller != null) {
            this.walletsFragment.updateTellerOrderStatus(true);
        } else {
            this.walletsFragment.updateTellerOrderStatus(false);
        }
    }

    @Override
    public void onError(Result.ErrorResult result) {
    }
}
