/*
 * Holds one story's data and calls the stories API for likes and comments. Each request builds its
 * URL from the story base path plus storyId and sends the AppSession token for the given Context.
 * Each method reports success as a boolean: an exception is printed, passed to
 * AppUtils.reportException and turned into false.
 */
package app.story;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;

import app.config.AppUtils;
import com.braletix.asia.coinslibrary.stories.Comment;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Story implements Serializable {
    private static final String STORY = "https://api.service.example/v3/stories/";
    public static final String INVITE_FRIENDS = "invite_friends";
    public String storyId;
    public String type;
    public boolean liked;
    public int likeCount;
    public LinkedList<Liker> likers;
    public LinkedList<Comment> comments;
    public int commentCount;
    public Image image;
    public StoryAuthor author;
    public String caption;
    public String createdAt;

    /**
     * Changes liked and likeCount before the DELETE request, so a thrown exception leaves the
     * local state changed while false is returned. likeCount has no floor and can drop below zero.
     */
    public boolean unlike(Context context) {
        try {
            this.liked = false;
            this.likeCount--;
            String url = STORY + storyId + "/likes";
            HttpClient.delete(url, AppSession.getInstance().getToken(context));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(e);
        }
        return false;
    }

    /**
     * Page 1 or lower starts a fresh likers list; higher pages append, so they rely on an earlier
     * page-1 call. If likers is null, the first add throws and false is returned. Each page holds
     * up to 100 likers.
     */
    public boolean loadLikers(Context context, int page) {
        try {
            if (page <= 1) {
                this.likers = new LinkedList<>();
            }
            String url = STORY + storyId + "/likes?" + "per_page=100&page=" + page;
            JSONObject jsonObject = new JSONObject(HttpClient.getText(url, AppSession.getInstance().getToken(context)));
            JSONObject meta = jsonObject.getJSONObject("meta");
            meta.optInt("next_page", -1);
            // total_count replaces likeCount, falling back to the current value when absent:
            // likeCount 3 with no total_count stays 3.
            int totalCount = meta.optInt("total_count", this.likeCount);
            this.likeCount = totalCount;
            JSONArray array = jsonObject.getJSONArray("likes");
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                Liker liker = new Liker();
                // Missing keys in a like entry become empty strings through optString, not null.
                liker.socialProvider = jsonObject.optString("social_provider");
                liker.socialId = jsonObject.optString("social_id");
                liker.name = jsonObject.optString("name");
                this.likers.add(liker);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(e);
            return false;
        }
    }

    /**
     * Sends the comment as a form field named text. comments and commentCount are not updated
     * locally, so the new comment appears only after loadComments.
     */
    public boolean postComment(Context context, String commentText) {
        try {
            List<org.apache.http.NameValuePair> pairs = new LinkedList<>();
            pairs.add(new BasicNameValuePair("text", commentText));
            String url = STORY + storyId + "/comments";
            HttpClient.postForm(url, pairs, AppSession.getInstance().getToken(context));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(e);
            return false;
        }
    }

    /**
     * Same paging and count rules as loadLikers, applied to comments and commentCount.
     */
    public boolean loadComments(Context context, int page) {
        try {
            if (page <= 1) {
                comments = new LinkedList<>();
            }
            String url = STORY + storyId + "/comments?" + "per_page=100&page=" + page;
            JSONObject jsonObject = new JSONObject(HttpClient.getText(url, AppSession.getInstance().getToken(context)));
            JSONObject meta = jsonObject.getJSONObject("meta");
            meta.optInt("next_page", -1);
            int totalCount = meta.optInt("total_count", this.commentCount);
            commentCount = totalCount;
            JSONArray array = jsonObject.getJSONArray("comments");
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                Comment comment = new Comment();
                jsonObject.optString("id");
                comment.socialProvider = jsonObject.optString("social_provider");
                comment.socialId = jsonObject.optString("social_id");
                comment.name = jsonObject.optString("name");
                comment.text = jsonObject.optString("text");
                comment.createdAt = jsonObject.optString("created_at");
                comments.add(comment);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(e);
            return false;
        }
    }

    /**
     * Mirror of unlike: sets liked and increments likeCount before a form POST with no fields.
     * Repeated calls keep incrementing even when the story is already liked.
     */
    public boolean like(Context context) {
        try {
            liked = true;
            likeCount++;
            String url = STORY + storyId + "/likes";
            HttpClient.postForm(url, null, AppSession.getInstance().getToken(context));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportException(e);
        }
        return false;
    }
}
