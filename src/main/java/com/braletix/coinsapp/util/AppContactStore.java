package com.braletix.coinsapp.util;

import com.braletix.asia.coinslibrary.contacts.AppContact;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import wallet.util.WalletUtils;

/**
 * Process-wide store of the user's Facebook friends who use the app, as contacts to send to. They
 * load from the Graph API page by page; the store empties when Facebook is unlinked.
 */
public class AppContactStore {

    public static AppContactStore instance;

    public final List<AppContact> contacts = new ArrayList<>();
    public boolean loading;

    public final GraphRequest.Callback pageCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            try {
                JSONObject object = response.getJSONObject();
                if (object == null) {
                    loading = false;
                    return;
                }
                JSONArray data = object.getJSONArray("data");
                synchronized (contacts) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject friend = data.getJSONObject(i);
                        AppContact contact = new AppContact(friend.getString("name"), friend.getString("id"));
                        contact.source = "facebook";
                        contacts.add(contact);
                    }
                }
                // Follow the pages until every friend is read.
                GraphRequest next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                if (next != null) {
                    next.setCallback(pageCallback);
                    next.executeAsync();
                } else {
                    loading = false;
                }
            } catch (Exception e) {
                loading = false;
                WalletUtils.reportException(e);
            }
        }
    };

    public static AppContactStore getInstance() {
        if (instance == null) {
            instance = new AppContactStore();
        }
        return instance;
    }

    /** A copy of the contacts loaded so far. */
    public List<AppContact> getContacts() {
        synchronized (contacts) {
            return new ArrayList<>(contacts);
        }
    }

    /** Reloads the friends from the start; does nothing while a load runs or with no Facebook sign-in. */
    public void loadContacts() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (loading || token == null) {
            return;
        }
        loading = true;
        clear();
        new GraphRequest(token, "/me/friends", null, HttpMethod.GET, pageCallback).executeAsync();
    }

    public void load() {
        loadContacts();
    }

    /** The friend with this Facebook user id, or null. */
    public AppContact findById(String facebookId) {
        synchronized (contacts) {
            for (AppContact contact : contacts) {
                if (contact.id != null && contact.id.equals(facebookId)) {
                    return contact;
                }
            }
        }
        return null;
    }

    public void clear() {
        synchronized (contacts) {
            contacts.clear();
        }
    }
}
