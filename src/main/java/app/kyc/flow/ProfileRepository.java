/*
 * Runs the FundSourcesTask query and forwards either its list of SelectItem options or its error
 * message to a StringListListener.
 */
package app.kyc.flow;

import app.account.SelectItem;
import app.auth.tasks.FundSourcesTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.network.callback.LoadCallbacks;

import java.util.List;

public class ProfileRepository implements LoadCallbacks {

    public final FundSourcesTask service;

    public ProfileRepository(FundSourcesTask service) {
        this.service = service;
    }

    public void fetchProfile(String query, final StringListListener listener) {
        // The query is stored on the shared task before subscribing, so overlapping calls on one
        // repository share that field.
        service.query = query;
        // Passes the RxJava io scheduler and the Android main-thread scheduler to the task
        // together with the result callback.
        service.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<SelectItem>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<SelectItem>> result) {
                listener.onLoaded(result.value);
            }

            @Override
            public void onError(Result.ErrorResult result) {
                listener.onError(result.getMessage());
            }
        });
    }
}
