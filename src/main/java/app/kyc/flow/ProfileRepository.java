package app.kyc.flow;

import app.account.SelectItem;
import app.auth.tasks.FundSourcesTask;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.network.callback.LoadCallbacks;

import java.util.List;

public class ProfileRepository implements LoadCallbacks {

    public final FundSourcesTask service;

    public ProfileRepository(FundSourcesTask service) {
        this.service = service;
    }

    /**
     * The query is written onto the shared task before subscribing, so a later call replaces it.
     * Success passes the list value, and failure passes only the error message.
     */
    public void fetchProfile(String query, final StringListListener listener) {
        service.query = query;
        service.subscribe(j.e.q.b_2.a(), j.e.l.a.a.a(), new ResultCallback<List<SelectItem>>() {
            @Override
            public void onSuccess(Result2.SuccessResult<List<SelectItem>> result) {
                listener.onSuccess(result.value);
            }

            @Override
            public void onError(Result2.ErrorResult result) {
                listener.onError(result.getMessage());
            }
        });
    }
}
