/*
 * Runs SetWalletPublicTask with the requested flag and passes its outcome to a PrivacyCallback
 * without any payload: onLoading first, then onSuccess or onError. Every call reuses the one task
 * this repository builds.
 */
package app.settings.privacy;

import android.content.Context;

import app.auth.tasks.SetWalletPublicTask;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class PrivacyRepositoryImpl implements PrivacyRepository {

    public final SetWalletPublicTask service;

    public PrivacyRepositoryImpl(Context context) {
        this.service = new SetWalletPublicTask(context);
    }

    public void updatePrivacy(boolean isEnabled, final PrivacyCallback callback) {
        callback.onLoading();
        // The flag is copied unchanged, so enablePrivacy's true becomes isPublic true, and each
        // call overwrites it on the shared task.
        service.isPublic = isEnabled;

        service.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                callback.onSuccess();
            }

            @Override
            public void onError(Result.ErrorResult error) {
                callback.onError();
            }
        });
    }
}
