/*
 * Handles the result of FeedAdapter's privacy request. Both outcomes first dismiss the adapter's
 * progress dialog if it is showing. A true result, when a listener is set, reloads the wallets
 * feed one second later. A false result or an error shows a bottom alert, which requires the
 * adapter's context to be an Activity.
 */
package app.feed;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;

import app.ui.handlers.WalletsFragment;
import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class PrivacyUpdateCallback implements ResultCallback<Boolean> {
    public final FeedAdapter feedAdapter;

    public PrivacyUpdateCallback(FeedAdapter feedAdapter) {
        this.feedAdapter = feedAdapter;
    }

    @Override
    public void onSuccess(SuccessResult<Boolean> result) {
        if (feedAdapter.progressDialog != null && feedAdapter.progressDialog.isShowing()) {
            feedAdapter.progressDialog.dismiss();
        }
        if (result.value.booleanValue()) {
            if (feedAdapter.listener != null) {
                // A Handler built without a looper binds to the calling thread, which is the main
                // thread because the task delivers its results there. The reload therefore runs on
                // the main thread after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is the wallets screen; make it reload the feed
                        WalletsFragment.PrivacyScreenHolder holder = (WalletsFragment.PrivacyScreenHolder) PrivacyUpdateCallback.this.feedAdapter.listener;
                        WalletsFragment walletsFragment = holder.walletsFragment;
                        walletsFragment.shouldRefresh = true;
                        walletsFragment.loadFeed();
                    }
                }, 1000);
            }
        } else {
            // A false value means the update did not take, and it gets the same alert as a failed
            // request.
            AppMsg messageBar = AppMsg.makeText((Activity) this.feedAdapter.context, "Failed to update privacy settings", AppMsg.STYLE_ALERT);
            messageBar.setLayoutGravity(Gravity.BOTTOM);
            messageBar.show();
        }
    }

    /**
     * The dialog is dismissed here as well, otherwise it would stay on screen after a failed
     * request.
     */
    @Override
    public void onError(ErrorResult error) {
        if (this.feedAdapter.progressDialog != null && this.feedAdapter.progressDialog.isShowing()) {
            this.feedAdapter.progressDialog.dismiss();
        }
        AppMsg messageBar = AppMsg.makeText((Activity) this.feedAdapter.context, "Failed to update privacy settings", AppMsg.STYLE_ALERT);
        messageBar.setLayoutGravity(Gravity.BOTTOM);
        messageBar.show();
    }
}
