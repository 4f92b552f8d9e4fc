/*
 * Decides after SplashActivity's maintenance check whether startup continues. A non-empty
 * FormErrors opens MaintenanceActivity with its detail and closes the splash, while an empty
 * result or a failed request continues with the delayed load.
 */
package app.ui.handlers;

import com.braletix.coinsapp.maintenance.MaintenanceActivity;
import com.braletix.coinsapp.views.SplashActivity;

import app.auth.model.FormErrors;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class SplashMaintenanceCheckCallback implements ResultCallback<FormErrors> {
  public final SplashActivity activity;

  public SplashMaintenanceCheckCallback(SplashActivity activity) {
    this.activity = activity;
  }

  @Override public void onSuccess(Result.SuccessResult<FormErrors> result) {
    FormErrors errors = result.value;
    if (!errors.isEmpty()) {
      MaintenanceActivity.startMaintenance(activity, errors.detail);
      // The splash is finished so that going back from the maintenance screen does not return to
      // it.
      activity.finish();
    } else {
      SplashActivity.loadAfterDelayStatic(activity);
    }
  }

  /**
   * A failed check does not block startup; the app goes on as if there were no maintenance.
   */
  @Override public void onError(Result.ErrorResult error) {
    SplashActivity.loadAfterDelayStatic(activity);
  }
}
