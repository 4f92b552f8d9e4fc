/*
 * Handles the result of posting a story comment, dismissing the progress dialog first. A true
 * result clears the input and reloads comments through onRetryClicked with 1; a false result or an
 * error shows the same failure alert.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.StoryCommentsActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class StoryCommentCallback implements ResultCallback<Boolean> {
    public final StoryCommentsActivity activity;
    public StoryCommentCallback(StoryCommentsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if(activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing())
            activity.progressDialog.dismiss();

        // The value must be non-null, since it is unboxed into a boolean here.
        boolean success = result.value;
        if(success){
            activity.commentInput.setText("");
            StoryCommentsActivity.onRetryClicked(activity, 1);
        }
        else{
            AppMsg.makeText(activity,"Failed to post comment", AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        if(activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing())
            activity.progressDialog.dismiss();

        AppMsg
                .makeText(activity,"Failed to post comment", AppMsg.STYLE_ALERT).show();
    }
}
