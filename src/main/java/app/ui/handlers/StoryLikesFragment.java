/*
 * Dialog that lists who liked a story, which arrives as the "story" serializable argument.
 * onCreateView reads the story, creates the loader, binds the views and shows the initial like
 * count. onActivityCreated then attaches a LikesAdapter and starts the first load, so the adapter
 * exists before any result arrives. loadLikes shows a spinner in place of the list and retry
 * button, runs the loader on the IO scheduler and handles its boolean result on the main thread.
 * On true it fills the adapter from the story's likers; on false or on error it shows retry.
 */
package app.ui.handlers;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.wang.avi.AVLoadingIndicatorView;

import app.auth.tasks.LocalFlagClearTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.feed.LikesAdapter;
import app.story.Story;

import com.segment.analytics.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class StoryLikesFragment extends DialogFragment {

    public TextView likeCountText;
    public LikesAdapter adapter;
    public ListView likesList;
    public AVLoadingIndicatorView loadingIndicator;
    public Button retryButton;
    public Story story;

    /**
     * Created in onCreateView; loadLikes does nothing while this field or story is null.
     */
    public LocalFlagClearTask likesLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.with(getActivity()).screen(null, "StoryLikesFragment", null, null);
        // The arguments must carry a Story under "story". A missing bundle throws here, and a
        // missing entry leaves story null, which then fails at the likeCount read below.
        story = (Story) getArguments().getSerializable("story");
        likesLoader = new LocalFlagClearTask(inflater.getContext());
        View resultView = inflater.inflate(R.layout.fragment_story_likes, null);
        likesList = (ListView) resultView.findViewById(R.id.likesList);
        loadingIndicator = (AVLoadingIndicatorView) resultView.findViewById(R.id.loadingProgress);
        retryButton = (Button) resultView.findViewById(R.id.retryButton);
        likeCountText = (TextView) resultView.findViewById(R.id.likeCountText);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLikes();
            }
        });
        // Singular wording is used only for exactly one like: a count of 0 gives "0 people like
        // this" and 3 gives "3 people like this".
        if(this.story.likeCount == 1) {
            likeCountText.setText("1 person likes this");
        } else {
            likeCountText.setText(this.story.likeCount + " people like this");
        }
        return resultView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new LikesAdapter(getActivity());
        likesList.setAdapter(adapter);
        loadLikes();
    }

    public final void loadLikes() {
        LocalFlagClearTask loader = likesLoader;
        if (loader != null) {
            Story story = this.story;
            if (story != null) {
                this.loadingIndicator.setVisibility(View.VISIBLE);
                this.retryButton.setVisibility(View.GONE);
                this.likesList.setVisibility(View.GONE);
                // The story is handed to the loader on each call. The success path then reads
                // likers and likeCount back from this same story object, since the result value
                // only says whether the load worked.
                loader.checker = story;
                loader.execute(io.reactivex.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<Boolean> successResult) {
                        loadingIndicator.setVisibility(View.GONE);
                        if (successResult.value.booleanValue()) {
                            likesList.setVisibility(View.VISIBLE);
                            LikesAdapter likesAdapter = adapter;
                            Story story = StoryLikesFragment.this.story;
                            // The adapter takes the story's likers list and is told to redraw. The
                            // count text is set again because the load may have changed likeCount.
                            likesAdapter.likers = story.likers;
                            likesAdapter.notifyDataSetChanged();
                            if(story.likeCount == 1) {
                                likeCountText.setText("1 person likes this");
                            } else {
                                likeCountText.setText(story.likeCount + " people like this");
                            }
                        } else {
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Result.ErrorResult errorResult) {
                        loadingIndicator.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
