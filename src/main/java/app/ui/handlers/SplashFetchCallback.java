/*
 * Continues the splash flow once an Outlet has been fetched: success hands it to
 * SplashActivity.openCashInStatic, and an error shows the activity's error dialog 4.
 */
package app.ui.handlers;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.outlet.Outlet;
import com.braletix.coinsapp.views.SplashActivity;

public class SplashFetchCallback implements ResultCallback<Outlet> {

    public final SplashActivity activity;

    public SplashFetchCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Outlet> result) {
        SplashActivity.openCashInStatic(activity, result.value);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        activity.showErrorDialog(4);
    }
}
