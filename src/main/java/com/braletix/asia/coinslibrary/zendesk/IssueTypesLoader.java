/*
 * Gets the ticket field's options with the signed-in session's token, then groups them into a list
 * of main issues in one pass. A sub-issue joins the first main issue with the same name, or a new
 * main issue is created for it. load runs fetch on a new thread and hands the result, or an
 * ApiError, to the callback through a Handler on the main looper.
 */
package com.braletix.asia.coinslibrary.zendesk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.ApiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * Loads the help desk's issue types from the ticket field options. Names of the form
 * "main::sub" become main issues with their sub-issues, in option order; names without "::" are
 * main issues without sub-issues. The request runs on a background thread and the callback is
 * answered on the main thread.
 */
public class IssueTypesLoader {

    /**
     * Used only to read the session token in fetch.
     */
    public final Context context;

    public IssueTypesLoader(Context context) {
        this.context = context;
    }

    public void load(final ZendeskTask.Callback callback) {
        // Created before the thread starts. It is bound to the main looper whichever thread calls
        // load.
        final Handler main = new Handler(Looper.getMainLooper());
        // Called on the caller's thread before the request begins, so it reaches the main thread
        // only when load is called there.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<CustomFieldOption> options = fetch();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(options);
                        }
                    });
                } catch (final Exception e) {
                    WalletUtils.reportException(e);
                    // A server error response gives its status code as text, e.g. "404", with the
                    // exception's message. Any other failure, JSON errors included, becomes
                    // "network".
                    final ApiError error = e instanceof ErrorResponseException
                            ? new ApiError(String.valueOf(((ErrorResponseException) e).getStatusCode()), e.getMessage())
                            : new ApiError("network", "Connection error");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
            }
        }).start();
    }

    public List<CustomFieldOption> fetch() throws Exception {
        String json = ApiClient.get("https://api.wallet-app.example/v4/ticket-fields", AppSession.getInstance().getToken(context));
        // If "custom_field_options" is absent, the loop never runs and the list is empty. A
        // missing "ticket_fields" throws instead.
        JSONArray items = new JSONObject(json).getJSONObject("ticket_fields").optJSONArray("custom_field_options");
        List<CustomFieldOption> result = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String name = item.getString("name");
            String value = item.getString("value");
            // "a::b::c" gives the parent "a" and the sub-issue "c", dropping "b". "a::" splits to
            // one part, so it is kept whole as a main issue.
            String[] parts = name.split("::");
            if (parts.length == 1) {
                result.add(new CustomFieldOption(name, value));
                continue;
            }
            CustomFieldOption parent = null;
            // A linear search that stops at the first match. A plain option named like the prefix
            // also matches, so the sub-issues attach to it.
            for (int j = 0; parent == null && j < result.size(); j++) {
                if (parts[0].equals(result.get(j).name)) {
                    parent = result.get(j);
                }
            }
            if (parent == null) {
                // A parent made here has an empty value, since only its sub-issues carry field
                // values.
                parent = new CustomFieldOption(parts[0], "");
                result.add(parent);
            }
            parent.subOptions.add(new CustomFieldOption(parts[parts.length - 1], value));
        }
        return result;
    }
}
