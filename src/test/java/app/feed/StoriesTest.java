package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.handlers.StoryLikesFragment;
import app.ui.handlers.WalletsFragment;

import asia.coins.mobile.R;
import backend.StandInBackend;
import backend.Store;

import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.StoryCommentsActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Stories on the home screen of a user whose account is linked to Facebook: a friend's transfer story shows; the user
 * likes it (the likes list names the user) and comments on it (an empty comment posts nothing).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoriesTest extends StandInBackend {
    @Test
    public void aFriendsStoryIsLikedAndCommented() throws InterruptedException {
        Store.User demo = backend.store.findUser("demo@wallet.example");
        demo.facebookId = "100004217"; // linked to Facebook on an earlier phone
        signIn(demo);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WalletsFragment wallets = home.walletsFragment;
        View story = await(() -> storyRow(wallets));
        assertNotNull("the friend's story is not on the home screen", story);
        assertEquals("For the concert tickets", ((TextView) story.findViewById(R.id.messageText)).getText().toString());
        String storyId = (String) backend.store.list("stories", null).get(0).get("id");

        story.findViewById(R.id.likeAction).performClick();
        // the like's own thread counts it on the story, then posts it, before the next frame redraws the row (as on a device)
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && ((Number) backend.store.get("stories", storyId, null).get("likes_count")).intValue() == 0; ) {
            Thread.sleep(20);
        }
        assertEquals(1, ((Number) backend.store.get("stories", storyId, null).get("likes_count")).intValue());
        TextView likes = await(() -> { // the row as the list shows it now (a refresh may bind another)
            View liked = storyRow(wallets);
            return liked != null && liked.findViewById(R.id.likesText).isShown() ? (TextView) liked.findViewById(R.id.likesText) : null;
        });
        assertEquals("1", likes.getText().toString());
        likes.performClick();
        StoryLikesFragment likers = await(() -> (StoryLikesFragment) home.getFragmentManager().findFragmentByTag("likes"));
        assertNotNull("the likes list did not open", likers);
        assertEquals("1 person likes this", await(() -> likers.likesList.getCount() > 0 ? likers.likeCountText.getText().toString() : null));

        storyRow(wallets).findViewById(R.id.commentAction).performClick();
        StoryCommentsActivity comments = open(home, StoryCommentsActivity.class);
        comments.findViewById(R.id.postButton).performClick(); // nothing typed yet
        EditText comment = comments.findViewById(R.id.commentText);
        comment.setText("Enjoy the show!");
        comments.findViewById(R.id.postButton).performClick();
        Map<String, Object> posted = await(() -> backend.store.list("story-comments", demo).isEmpty() ? null : backend.store.list("story-comments", demo).get(0));
        assertEquals("Enjoy the show!", posted.get("text"));
        assertEquals(1, backend.store.list("story-comments", null).size());
        assertEquals(1, ((Number) backend.store.get("stories", storyId, null).get("comments_count")).intValue());
    }

    /** The home feed's row that shows the friend's story, or null while none does. */
    private static View storyRow(WalletsFragment wallets) {
        for (int i = 0; i < wallets.feedRecyclerView.getChildCount(); i++) {
            TextView summary = wallets.feedRecyclerView.getChildAt(i).findViewById(R.id.summaryText);
            if (summary != null && summary.isShown() && "Frankie Friend sent money to Dana Demo".contentEquals(summary.getText())) {
                return wallets.feedRecyclerView.getChildAt(i);
            }
        }
        return null;
    }
}
