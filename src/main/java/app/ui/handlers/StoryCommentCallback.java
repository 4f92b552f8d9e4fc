package app.ui.handlers;

import com.braletix.coinsapp.views.StoryCommentsActivity;

import app.base.task.Result2;
import app.base.task.ResultCallback;
import f.f.a.a;

/**
 * Handles posting a story comment. The progress dialog is dismissed on both paths.
 */
public class StoryCommentCallback implements ResultCallback<Boolean> {
    public final StoryCommentsActivity activity;
    public StoryCommentCallback(StoryCommentsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onSuccess(Result2.SuccessResult<Boolean> result2) {
        if(activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing())
            activity.progressDialog.dismiss();

        // A false value counts as a failure and shows the same message as onError.
        boolean success = result2.value;
        if(success){
            // The input is cleared before the comments reload with onRetryClicked(activity, 1).
            activity.commentInput.setText("");
            StoryCommentsActivity.onRetryClicked(activity, 1);
        }
        else{
            a.a(activity,"Failed to post comment", a.j).b();
        }
    }

    @Override
    public void onError(Result2.ErrorResult errorResult) {
        if(activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing())
            activity.progressDialog.dismiss();

        a
                .a(activity,"Failed to post comment", a.j).b();
    }
}
