/*
 * Loads the signed-in user's Facebook friends into an in-memory map keyed by friend id.
 * fetchFriends clears the map and starts an asynchronous Graph API request. Its callback parses
 * each page, notifies the listener, and requests the next page with the same callback until no
 * page remains. Other code reads the map through getFriend and getFriends, which see only the
 * pages that have arrived so far.
 */
package app.config;

import app.text.spans.TextPair;
import app.ui.handlers.WalletsFragment;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;

import fingerprint.cookie.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsManager {

    public static FriendsManager instance;

    /**
     * Replaced, not cleared, by fetchFriends; each arriving page is added to whichever map is
     * current at that moment.
     */
    public HashMap<String, TextPair> friends = new HashMap<>();

    /**
     * Set to true only after the last page has been handled; the error paths leave it unchanged.
     */
    public boolean finished = false;

    public FriendsListener listener;

    public GraphRequest.Callback friendsCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                // An error page stops paging: onFailed fires, while onFinished is not called and
                // finished is not set.
                if (response.getError() != null) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                }
                JSONObject object = response.getJSONObject();

                if (object != null) {
                    // Each entry of the data array becomes a TextPair of name and id, so a friend
                    // seen twice keeps the later pair.
                    JSONArray profile = object.getJSONArray("data");
                    for (int i = 0; i < profile.length(); i++) {
                        JSONObject friend = profile.getJSONObject(i);
                        String friendName = friend.getString("name");
                        String friendId = friend.getString("id");
                        TextPair pair = new TextPair(friendName, friendId);
                        FriendsManager.this.friends.put(friendId, pair);
                    }
                    // onLoaded fires once per page, not once per fetch.
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
                // follow paging until every page of friends has been read
                GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                if ((nextRequest != null)) {
                    nextRequest.setCallback(friendsCallback);
                    nextRequest.executeAsync();
                } else {
                    if (listener != null) {
                        listener.onFinished();
                    }
                    finished = true;
                }
            } catch (Exception e) {
                // A parsing error, such as a missing name or id, also ends paging and reports
                // onFailed.
                e.printStackTrace();
                ErrorLogger.log(e);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }
    };

    public static FriendsManager getInstance() {
        if (instance == null) {
            instance = new FriendsManager();
        }
        return instance;
    }

    public TextPair getFriend(String id) {
        return friends.get(id);
    }

    public void fetchFriends() {
        friends = new HashMap<>();
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends", // graph path
                null,
                HttpMethod.GET, // HTTP method
                friendsCallback
        );
        request.executeAsync();
    }

    /**
     * Returns a new list copied from the map's values, in the map's unordered iteration order.
     */
    public ArrayList<TextPair> getFriends() {
        return new ArrayList<>(friends.values());
    }

    public interface FriendsListener {
        void onLoaded();

        void onFailed();

        /** After the last page. */
        default void onFinished() {
        }

    }

}
