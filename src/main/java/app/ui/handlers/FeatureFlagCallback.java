/*
 * On a successful result it checks the static AppConfigLoader.updateRequired flag and shows the
 * main screen's update prompt when the flag is set. The Boolean carried in the result is not read,
 * and errors do nothing.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.MainActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppConfigLoader;

public class FeatureFlagCallback implements ResultCallback<Boolean> {
    private final MainActivity activity;

    public FeatureFlagCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (AppConfigLoader.updateRequired) {
            MainActivity.showUpdatePrompt(activity);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // No implementation required
    }
}
