/*
 * Runs UserInfoLoadTask and passes its outcome to a UserDetailsCallback without any payload: the
 * task's Boolean and its error details are dropped, so a caller learns only which outcome
 * happened.
 */
package app.settings.stopchange;

import android.content.Context;

import app.auth.tasks.UserInfoLoadTask;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class UserDetailsRepositoryImpl implements UserDetailsRepository {

    public final UserInfoLoadTask service;

    public UserDetailsRepositoryImpl(Context context) {
        this.service = new UserInfoLoadTask(context);
    }

    public void fetchUserDetails(final UserDetailsCallback callback) {
        // onLoading fires on the calling thread before execute, so loading comes before success or
        // error.
        callback.onLoading();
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
