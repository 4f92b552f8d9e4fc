/*
 * Handles loading a story's comments. The loading indicator is hidden on every outcome; a true
 * result gives the story's comments to the adapter, and a false result or an error shows the retry
 * button.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.views.StoryCommentsActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class StoryCommentsLoadCallback implements ResultCallback<Boolean> {
    public final StoryCommentsActivity activity;

    public StoryCommentsLoadCallback(StoryCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        activity.loadingIndicator.setVisibility(View.GONE);
        boolean success = result.value;
        if (success) {
            activity.commentAdapter.comments = activity.story.comments;
            activity.commentAdapter.notifyDataSetChanged();

            // A storyIndex of -1 sets no result; otherwise the updated story and its index are
            // returned with RESULT_OK to the calling screen.
            if(activity.storyIndex != -1){
                Intent intent = new Intent();
                intent.putExtra("story", activity.story);
                intent.putExtra("storyIndex", activity.storyIndex);
                activity.setResult(Activity.RESULT_OK, intent);
            }
        } else {
            activity.retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        activity.loadingIndicator.setVisibility(View.GONE);
        activity.retryButton.setVisibility(View.VISIBLE);
    }
}
