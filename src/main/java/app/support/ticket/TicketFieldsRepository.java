/*
 * Adapts TicketFieldLoader to the TreeCallbacks interface. loadTree subscribes the loader on the
 * io scheduler, delivers results on the Android main thread and forwards them to the listener.
 */
package app.support.ticket;

import android.content.Context;

import app.tree.TreeCallbacks;
import app.tree.TreeItem;
import app.base.task.Result;
import app.base.task.ResultCallback;

import java.util.List;

public class TicketFieldsRepository implements TreeCallbacks {

    public final TicketFieldLoader ticketFieldLoader;


    public TicketFieldsRepository(Context context) {
        ticketFieldLoader = new TicketFieldLoader(context);
    }

    @Override
    public void loadTree(final TreeEventListener listener) {
        // Each call to loadTree starts a new subscription on the same loader instance.
        ticketFieldLoader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<TreeItem>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<TreeItem>> result) {
                        listener.onChildrenChanged(result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult result) {
                        // Failures reach the listener as a title change carrying the error
                        // message, not as a change of children.
                        listener.onTitleChanged(result.getMessage());
                    }
                });
    }
}
