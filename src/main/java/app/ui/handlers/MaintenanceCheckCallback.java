/*
 * Decides at startup whether to divert to the maintenance screen. A non-empty FormErrors result
 * starts MaintenanceActivity with its detail and finishes the main activity. An empty result, or
 * any error, lets startup continue.
 */
package app.ui.handlers;

import com.braletix.coinsapp.maintenance.MaintenanceActivity;
import com.braletix.coinsapp.views.MainActivity;

import app.auth.model.FormErrors;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class MaintenanceCheckCallback implements ResultCallback<FormErrors> {
    private final MainActivity activity;

    public MaintenanceCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<FormErrors> result) {
        FormErrors errors = result.value;
        // result.value must be non-null, since isEmpty is called on it directly.
        if (!errors.isEmpty()) {
            MaintenanceActivity.startMaintenance(activity, errors.detail);
            activity.finish();
        } else {
            MainActivity.continueStartup(activity);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // A failed check does not block the app; startup proceeds as if no maintenance had been
        // reported.
        MainActivity.continueStartup(activity);
    }
}
