/*
 * Fetches one page of the story feed and turns each supported entry into a LinkStory or PhotoStory
 * appended to the shared list. The caller sets page before subscribing. Page 1 or less starts a
 * new list and higher pages extend it, while storedIndex tells the caller which page to request
 * next. The Observable emits true after a parsed page and false when the try fails; exceptions
 * raised there are caught inside the callable.
 */
package app.auth.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;
import app.base.task.BaseRequest;
import app.story.Image;
import app.story.LinkStory;
import app.story.PhotoStory;
import app.story.StoryAuthor;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of stories into WalletUtils.recordItems, writes the next page number to WalletUtils.storedIndex and a
 * failure status to WalletUtils.storedCount.
 */
public class StoriesLoadTask extends BaseRequest<Boolean> {
  public final Context context;
  public int page;

  public StoriesLoadTask(Context context) {
    this.context = context;
  }

  @Override
  public Observable<Boolean> createObservable() {
    return Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Context context = StoriesLoadTask.this.context;
        // Copied once when the callable starts, so a later change to page does not affect a load
        // already running.
        final int page = StoriesLoadTask.this.page;

        try {
          // A user flagged as having a Facebook id but holding an empty one gets no request: WalletUtils.storedIndex
          // becomes -1 and false is returned.
          if (AppSession.getInstance().hasFacebookId(context)) {
            if (TextUtils.isEmpty(AppSession.getInstance().getFacebookId(context))) {
              WalletUtils.storedIndex = -1;
              return false;
            }
          }

          // Fresh request, thus initialise the queue
          if (page <= 1) {
            // The list object is replaced rather than cleared, so any holder of the old list keeps
            // its old entries.
            WalletUtils.recordItems = new LinkedList<>();
          }

          // The page number goes into the query string, e.g. page 3 adds page=3. The request is
          // authorised with the session token for this context.
          String response = HttpClient.getText(
              "https://api.wallet.example/v3/stories?page=" + page, AppSession.getInstance().getToken(context)
          );

          JSONObject json = new JSONObject(response);


          JSONObject metaJson = json.getJSONObject("meta");
          // Written before any story is parsed, and a missing next_page gives -1. This value stays
          // even if a later entry fails to parse.
          WalletUtils.storedIndex = metaJson.optInt("next_page", -1);
          JSONArray storyArray = json.getJSONArray("stories");

          for (int i = 0; i < storyArray.length(); i++) {
            JSONObject storyObject = storyArray.getJSONObject(i);

            String type = storyObject.optString("type");

            // money_sent and request_paid match in any letter case and become a LinkStory.
            // friend_connected below matches only exactly. Any other type is skipped without
            // error.
            if (type.equalsIgnoreCase("money_sent") || type.equalsIgnoreCase("request_paid")) {
              LinkStory linkStory = new LinkStory();
              // metadata is required here: getJSONObject throws when it is absent. The generic
              // catch then returns false with storedCount 0, after earlier entries of this page
              // were already appended.
              JSONObject metadata = storyObject.getJSONObject("metadata");
              linkStory.linkTitle = metadata.optString("message");
              linkStory.linkUrl = metadata.optString("summary");

              // actor and target are optional. When either is absent, the author or image of the
              // story is not set.
              JSONObject actor = metadata.optJSONObject("actor");

              if (actor != null) {
                StoryAuthor author = new StoryAuthor(storyObject.optString("actor_id"));
                author.socialId = actor.optString("social_id");
                author.name = actor.optString("social_provider");
                author.avatarUrl = actor.optString("name");

                linkStory.author = author;
              }

              JSONObject target = metadata.optJSONObject("target");

              if (target != null) {
                Image image = new Image(storyObject.optString("target_id"));
                target.optString("social_id");
                target.optString("social_provider");
                image.thumbnailUrl = target.optString("name");
                linkStory.image = image;
              }

              linkStory.linkDescription = metadata.optString("transfer_id");

              // optString returns an empty string for a missing key, so id, scope and created_at
              // are never null here.
              linkStory.storyId = storyObject.optString("id");
              linkStory.type = type;
              linkStory.caption = storyObject.optString("scope");
              linkStory.createdAt = storyObject.optString("created_at");

              // Missing liked, likes_count and comments_count fall back to false, 0 and 0.
              boolean isLiked = storyObject.optBoolean("liked", false);
              linkStory.liked = isLiked;


              int likeCount = storyObject.optInt("likes_count", 0);
              linkStory.likeCount = likeCount;

              boolean isCommented = storyObject.optBoolean("commented", false);
              int commentCount = storyObject.optInt("comments_count", 0);
              linkStory.commentCount = commentCount;

              WalletUtils.recordItems.add(linkStory);

            } else if (type.equals("friend_connected")) {

              PhotoStory photoStory = new PhotoStory();


              // Same metadata requirement as for link stories. Its summary becomes the photo URL.
              JSONObject metadata = storyObject.getJSONObject("metadata");

              photoStory.photoUrl = metadata.optString("summary");

              JSONObject actor = metadata.optJSONObject("actor");
              if (actor != null) {
                StoryAuthor author = new StoryAuthor(storyObject.optString("actor_id"));
                author.socialId = actor.optString("social_id");
                author.name = actor.optString("social_provider");
                author.avatarUrl = actor.optString("name");
                photoStory.author = author;
              }

              photoStory.storyId = storyObject.optString("id");
              photoStory.type = type;
              photoStory.caption = storyObject.optString("scope");
              photoStory.createdAt = storyObject.optString("created_at");

              boolean isLiked = storyObject.optBoolean("liked", false);
              photoStory.liked = isLiked;


              int likeCount = storyObject.optInt("likes_count", 0);
              photoStory.likeCount = likeCount;

              boolean isCommented = storyObject.optBoolean("commented", false);
              int commentCount = storyObject.optInt("comments_count", 0);
              photoStory.commentCount = commentCount;

              WalletUtils.recordItems.add(photoStory);
            }
          }

          // Returns true even when the page held no story of a supported type.
          return true;
        } catch (ErrorResponseException e) {

          // The status is recorded first. Only non-403 responses are also passed to WalletUtils.reportException.
          WalletUtils.storedCount = e.getStatusCode();

          e.printStackTrace();

          if (WalletUtils.storedCount != HttpStatus.SC_FORBIDDEN) {
            WalletUtils.reportException(e);
          }
        } catch (Exception e) {
          // 0 marks a failure with no HTTP status, such as malformed JSON or missing metadata,
          // unlike the status code stored in the branch above.
          WalletUtils.storedCount = 0;
          e.printStackTrace();
          WalletUtils.reportException(e);
        }

        // storedIndex is not reset on failure, so it holds either its earlier value or the
        // next_page already read from this response.
        return false;
      }
    });
  }
}
