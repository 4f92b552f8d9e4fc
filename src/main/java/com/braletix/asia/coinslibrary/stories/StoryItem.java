/*
 * Represents one feed entry and its social actions against the stories endpoints, all keyed by id.
 * loadLikes and loadComments fetch pages of 100 into likes and comments, restarting the list on
 * page 1 and appending on later pages, and record the next page number and the server's total.
 * like and unlike change liked and likeCount locally before the request, while comment only posts
 * text and leaves the loaded comments untouched.
 */
package com.braletix.asia.coinslibrary.stories;

import android.content.Context;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoryItem implements Serializable {
    public String type;
    public String id;
    public String message;
    public String createdAt;
    public Actor actor;
    public Target target;
    public int likeCount;
    public int commentCount;

    /**
     * Null until loadLikes runs with page 1 or lower; later pages append to the existing list.
     */
    public LinkedList<Like> likes;
    public LinkedList<Comment> comments;
    /**
     * Set from meta.next_page by loadLikes, or -1 when the reply has none; commentsNextPage works
     * the same way for loadComments.
     */
    private int likesNextPage;
    private int commentsNextPage;
    boolean pinned;

    public boolean liked;

    /**
     * Pages must be loaded in order starting at 1: a pageToLoad above 1 before any first page
     * leaves likes null, so adding the first returned like throws and the method returns false.
     * Example: page 1 then page 2 gives up to 200 likes in server order.
     */
    public final boolean loadLikes(Context context, int pageToLoad) {
        boolean success = false;

        try {
            if(pageToLoad <= 1) {
                likes = new LinkedList<Like>();
            }

            String url = "https://api.exchange.example/v3/stories/"+ id +"/likes?per_page=100&page=" + pageToLoad;
            String result = ApiClient.get(url, AppSession.getInstance().getToken(context));

            JSONObject rootElement = new JSONObject(result);

            JSONObject metaElement = rootElement.getJSONObject("meta");
            likesNextPage = metaElement.optInt("next_page", -1);
            // Keeps the current likeCount when total_count is absent, so an optimistic change from
            // like or unlike survives.
            likeCount = metaElement.optInt("total_count", likeCount);

            JSONArray likeElements = rootElement.getJSONArray("likes");
            for(int i=0; i< likeElements.length(); i++)
            {
                JSONObject likeElement = likeElements.getJSONObject(i);

                Like like = new Like();
                like.socialProvider = likeElement.optString("social_provider");
                like.socialId = likeElement.optString("social_id");
                like.name = likeElement.optString("name");

                likes.add(like);
            }

            success = true;
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return success;
    }

    /**
     * Optimistic: liked and likeCount change before the POST and are not restored if it throws, so
     * a false return leaves the local state already updated. success starts true and only the
     * catch clears it.
     */
    public final boolean like(Context context)
    {
        boolean success = true;

        try {
            liked = true;
            likeCount++;

            String url = "https://api.exchange.example/v3/stories/"+ id +"/likes";
            ApiClient.post(url, null, AppSession.getInstance().getToken(context), null);
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            success = false;
        }

        return success;
    }

    /**
     * Mirrors like with a DELETE; likeCount drops by one even from 0, and the local change stays
     * if the request fails.
     */
    public final boolean unlike(Context context)
    {
        boolean success = false;

        try {
            liked = false;
            likeCount--;

            String url = "https://api.exchange.example/v3/stories/"+ id +"/likes";
            ApiClient.delete(url, AppSession.getInstance().getToken(context));

            success = true;
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return success;
    }

    /**
     * Sends the text as a single form parameter; comments and commentCount are not touched, so
     * callers reload with loadComments to see the new entry.
     */
    public final boolean comment(Context context, String text)
    {
        boolean success = false;

        try {

            LinkedList<NameValuePair> parameters = new LinkedList<NameValuePair>();
            parameters.add(new BasicNameValuePair("text", text));

            String url = "https://api.exchange.example/v3/stories/"+ id +"/comments";
            ApiClient.post(url, parameters, AppSession.getInstance().getToken(context), null);

            success = true;
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return success;
    }

    /**
     * Same paging rules as loadLikes: page 1 or lower starts a fresh list, later pages append, and
     * commentCount keeps its value when total_count is missing.
     */
    public final boolean loadComments(Context context, int pageToLoad) {
        boolean success = false;

        try {
            if(pageToLoad <= 1) {
                comments = new LinkedList<Comment>();
            }

            String url = "https://api.exchange.example/v3/stories/"+ id +"/comments?per_page=100&page=" + pageToLoad;
            String result = ApiClient.get(url, AppSession.getInstance().getToken(context));

            JSONObject rootElement = new JSONObject(result);

            JSONObject metaElement = rootElement.getJSONObject("meta");
            commentsNextPage = metaElement.optInt("next_page", -1);
            commentCount = metaElement.optInt("total_count", commentCount);

            JSONArray commentElements = rootElement.getJSONArray("comments");
            for(int i=0; i< commentElements.length(); i++)
            {
                JSONObject commentElement = commentElements.getJSONObject(i);

                Comment comment = new Comment();
                comment.id = commentElement.optString("id");
                comment.socialProvider = commentElement.optString("social_provider");
                comment.socialId = commentElement.optString("social_id");
                comment.name = commentElement.optString("name");
                comment.text = commentElement.optString("text");
                comment.createdAt = commentElement.optString("created_at");

                comments.add(comment);
            }

            success = true;
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return success;
    }
}
