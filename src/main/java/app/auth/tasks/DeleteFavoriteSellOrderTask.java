/*
 * Sends an authenticated DELETE to the URL built from sellOrderId and reports success as true.
 * Failures use the same three-way message scheme as the create task. Body-parsing failures are
 * recorded with FirebaseCrashlytics directly, and the other failures through
 * WalletUtils.reportException. sellOrderId has no setter and must be assigned before subscribing.
 */
package app.auth.tasks;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;
import app.base.task.BaseRequest;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deletes the favorite sell order with sellOrderId. Returns true only if the delete call completes
 * without throwing, and otherwise leaves a message in WalletUtils.lastTag.
 */
public class DeleteFavoriteSellOrderTask extends BaseRequest<Boolean> {
    public final Context context;
    public String sellOrderId;

    public DeleteFavoriteSellOrderTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {return Observable.fromCallable(() -> {
        String token;
        boolean result = false;
        try {
            // The id is appended without encoding, so a null id becomes the text "null" in the
            // path.
            String url = "https://api.service.example/v3/favorite-sell-orders/"+sellOrderId;
            token = AppSession.getInstance().getToken(context);
            HttpClient.delete(url, token);
            // Reached only after delete returns without throwing, and no response body is read.
            result = true;
        } catch (ErrorResponseException e) {
            WalletUtils.lastTag = "";
            WalletUtils.reportException(e);
            e.printStackTrace();
            try {
                // Only the first error of the first key in the "errors" object supplies the
                // message.
                JSONObject data = new JSONObject(e.getMessage());
                JSONObject errorData = data.getJSONObject("errors");
                Iterator<String> keys = errorData.keys();
                if (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray jarr = errorData.getJSONArray(key);
                    JSONObject error = jarr.getJSONObject(0);
                    WalletUtils.lastTag = error.optString("message");
                    String errorCode = error.optString("code");
                } else {
                    WalletUtils.lastTag = "An error occurred while processing your request";
                    // The throw falls into the catch below, which replaces lastTag with the
                    // status-based text.
                    throw new Exception();
                }
            } catch (Exception e1) {
                // HTTP 403 gets the blocked-connection message and every other status gets the
                // generic one.
                if (e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    WalletUtils.lastTag = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                } else {
                    WalletUtils.lastTag = "An error occurred while processing your request";
                }
                e1.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.reportException(e);
            WalletUtils.lastTag = "An error occurred while trying to send your request. Please check your internet connection";
        }
        return result;
    });
    }
}
