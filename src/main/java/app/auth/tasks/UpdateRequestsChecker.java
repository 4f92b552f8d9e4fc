/*
 * Queries the update-requests endpoint once per change type, email first and then phone, gathering
 * pending entries into one list, then stores that list on the session and emits whether it is
 * non-empty. Everything runs inside fromCallable, so the fetch happens on the subscribe scheduler
 * and any network or JSON exception becomes the stream's error. If either request throws, the
 * session list is left as it was, because the assignment comes after both loads.
 */
package app.auth.tasks;

import app.account.ChangeRequest;
import app.base.task.BaseRequest;
import app.mobile.core.account.AppSession;

import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.DateParser;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads the user's pending e-mail and phone change requests (the ones SettingsApi.cancelUpdateRequest
 * stops) into AppSession.trustedDevices. The result is true when at least one request is pending.
 */
public class UpdateRequestsChecker extends BaseRequest<Boolean> {

    /**
     * The %s is filled with the change type being queried, "email" or "phone".
     */
    public static final String URL = "https://api.wallet.example/v5/settings/%s/update-requests/";

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<ChangeRequest> requests = new ArrayList<>();
                load("email", requests);
                load("phone", requests);
                // The session's previous list is replaced as a whole, so requests that are no
                // longer pending drop out of it.
                AppSession.getInstance().trustedDevices = requests;
                return !requests.isEmpty();
            }
        });
    }

    /**
     * Appends to the caller's list instead of returning a new one, so both types end up in the
     * same list.
     */
    public void load(String type, List<ChangeRequest> requests) throws Exception {
        String body = ApiClient.get(String.format(URL, type), AppSession.getInstance().getToken());
        JSONArray items = new JSONObject(body).optJSONArray("update-requests");
        // A response without an "update-requests" array adds nothing rather than failing.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ChangeRequest request = new ChangeRequest();
            request.requestId = item.optString("id");
            // An item without its own type falls back to the type that was queried.
            request.type = item.optString("type", type);
            request.status = item.optString("status");
            request.createdAt = DateParser.parse(item.optString("created_at", null));
            request.scheduledAt = DateParser.parse(item.optString("scheduled_at", null));
            // Only pending requests can still be stopped, so only those are kept.
            if (request.isPending()) {
                requests.add(request);
            }
        }
    }
}
