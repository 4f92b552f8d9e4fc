/*
 * Passed to likeRequest in FeedAdapter. It keeps no reference to the adapter and both result
 * methods return without acting, so the row changes only through the adapter's own rebind at click
 * time.
 */
package app.feed;

import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.base.task.ResultCallback;

public class LikeCallback implements ResultCallback<Boolean> {
    public LikeCallback(FeedAdapter feedAdapter) {
    }

    @Override
    public void onSuccess(SuccessResult<Boolean> successResult) {
    }

    @Override
    public void onError(ErrorResult errorResult) {
    }
}
