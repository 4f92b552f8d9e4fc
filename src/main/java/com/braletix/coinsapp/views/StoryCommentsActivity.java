/*
 * Lists comments for a story passed as the "story" extra and posts new ones. initListeners creates
 * both tasks. loadComments sets the story on fetchCommentsTask and posts set the story and text on
 * postCommentTask. Each task is subscribed with work on the io scheduler and results on the main
 * thread, going to StoryCommentsLoadCallback or StoryCommentCallback. Both tasks must exist before
 * loadComments or postComment runs, and both are disposed in onDestroy.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import com.wang.avi.AVLoadingIndicatorView;

import app.story.Story;

import app.ui.handlers.FontSpan;
import app.ui.handlers.StoryCommentCallback;
import app.ui.handlers.StoryCommentsLoadCallback;

import app.feed.CommentsAdapter;

import app.auth.tasks.LocalFlagSetTask;
import app.auth.tasks.ValidateAddressTask;

import app.ui.base.MessageActivity;
import com.devspark.appmsg.AppMsg;

public class StoryCommentsActivity extends MessageActivity
{

    public Story story;
    public int storyIndex;
    public CommentsAdapter commentAdapter;

    public ListView commentList;
    public EditText commentInput;
    public ImageView postButton;
    public AVLoadingIndicatorView loadingIndicator;
    public Button retryButton;

    /**
     * Carries a posted comment; provider holds the story and address holds the comment text.
     */
    public ValidateAddressTask postCommentTask;
    /**
     * Loads the comment list; checker holds the story being viewed.
     */
    public LocalFlagSetTask fetchCommentsTask;
    public ProgressDialog progressDialog;


    /**
     * Ignores successResult and reloads the comments for the given activity.
     */
    public static void onRetryClicked(StoryCommentsActivity callback, int successResult) {
        callback.loadComments();
    }

    @Override
    public void initListeners() {
        postCommentTask = new ValidateAddressTask(this);
        fetchCommentsTask = new LocalFlagSetTask(this);
    }

    @Override
    public void initViews() { }

    /**
     * Hides the retry button and shows the spinner before each load, so a retry starts from the
     * loading state.
     */
    public final void loadComments() {
        retryButton.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        fetchCommentsTask.checker = story;
        fetchCommentsTask.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new StoryCommentsLoadCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_story_comments);

        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(StoryCommentsActivity.this);
        tracker.screen(null, "StoryCommentsActivity", null, null);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Comments");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        story = (Story)getIntent().getSerializableExtra("story");
        // Defaults to -1 when the caller passes no index.
        storyIndex = getIntent().getIntExtra("storyIndex", -1);
        commentAdapter = new CommentsAdapter(this);
        commentList = findViewById(R.id.commentList);
        commentInput = findViewById(R.id.commentText);
        postButton = findViewById(R.id.postButton);
        loadingIndicator = findViewById(R.id.loadingProgress);
        retryButton = findViewById(R.id.retryButton);
        commentList.setAdapter(commentAdapter);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked(StoryCommentsActivity.this, 1);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before all checks; over 256 characters shows an alert, blank
                // input does nothing, and anything else is posted trimmed.
                if (commentInput.getText().toString().trim().length() > 256){
                    AppMsg.makeText(StoryCommentsActivity.this,
                            "Keep it short and sweet, 256 characters only!",
                            AppMsg.STYLE_ALERT).show();
                }
                else if (commentInput.getText().toString().trim().isEmpty() ||
                        commentInput.getText().toString().trim().equals("")){
                    // do nothing!
                }
                else {
                    postComment(commentInput.getText().toString().trim());
                }
            }
        });

        loadComments();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Disposing both tasks on destroy stops their subscriptions from calling back into a
        // destroyed activity.
        if (postCommentTask!=null){
            postCommentTask.dispose();
        }
        if (fetchCommentsTask!=null){
            fetchCommentsTask.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void postComment(String commentText) {
        // A dialog still showing from an earlier post is dismissed before a new one opens, so only
        // one is on screen; this is skipped while the activity is finishing.
        if (progressDialog!=null && !isFinishing()){
           if (progressDialog.isShowing()){
               progressDialog.dismiss();
           }
        }
        progressDialog = ProgressDialog.show(this, null, "Posting comment...");

        // The story and text are set on the task before subscribing, since the task reads them
        // from its fields.
        postCommentTask.provider = story;
        postCommentTask.address = commentText;
        postCommentTask.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new StoryCommentCallback(this));
    }

}
