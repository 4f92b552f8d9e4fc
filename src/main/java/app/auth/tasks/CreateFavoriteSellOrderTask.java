/*
 * Sends sell_order_id, plus label when set, as an authenticated form POST. The returned
 * "favorite-sell-order" object is converted by WalletUtils.parseReminder. Failures are sorted
 * three ways: a readable server error body gives its first message, an unreadable body gives text
 * based on the HTTP status, and any other failure gives a connection message. sellOrderId and
 * label are read when the callable runs, so set them before subscribing.
 */
package app.auth.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.model.favorite.Transaction;
import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a new favorite sell order and returns the parsed entry, or null on any failure. On failure
 * the message to show the user is left in WalletUtils.lastTag.
 */
public class CreateFavoriteSellOrderTask extends BaseRequest<Transaction> {
    public final Context context;
    public String sellOrderId;
    /**
     * There is no setter, so assign this directly before subscribing.
     */
    public String label;

    public CreateFavoriteSellOrderTask(Context context) {
        this.context = context;
    }

    public void setSellOrderId(String sellOrderId) {
        this.sellOrderId = sellOrderId;
    }

    @Override
    public Observable<Transaction> createObservable() {
        return Observable.fromCallable(() -> {
            String token;
            Transaction favoriteSellOrder = null;
            try {
                LinkedList<NameValuePair> nvps = new LinkedList<>();
                nvps.add(new BasicNameValuePair("sell_order_id", sellOrderId));
                // Both null and "" leave label out of the form.
                if (!TextUtils.isEmpty(label)) {
                    nvps.add(new BasicNameValuePair("label", label));
                }
                token = AppSession.getInstance().getToken(context);
                String val = HttpClient.postForm("https://api.service.example/v3/favorite-sell-orders", nvps, token);
                JSONObject data = new JSONObject(val);
                favoriteSellOrder = WalletUtils.parseReminder(data.getJSONObject("favorite-sell-order"));
            } catch (ErrorResponseException e) {
                WalletUtils.lastTag = "";
                WalletUtils.reportException(e);
                e.printStackTrace();
                try {
                    // The exception message is parsed as an error body of the form {"errors":
                    // {field: [{message, code}, ...]}}. Only the first error of the first key the
                    // iterator yields is used.
                    JSONObject data = new JSONObject(e.getMessage());
                    JSONObject errorData = data.getJSONObject("errors");
                    Iterator<String> result = errorData.keys();
                    if (result.hasNext()) {
                        String key = result.next();
                        JSONArray jarr = errorData.getJSONArray(key);
                        JSONObject error = jarr.getJSONObject(0);
                        // A missing "message" leaves lastTag as "".
                        WalletUtils.lastTag = error.optString("message");
                        String errorCode = error.optString("code");
                    } else {
                        WalletUtils.lastTag = "An error occurred while processing your request";
                        // The throw sends control to the catch below, which always rewrites
                        // lastTag. As a result, an empty errors object with a 403 status shows the
                        // firewall text.
                        throw new Exception();
                    }
                } catch (Exception e1) {
                    // Any failure to read the body lands here, whether it is not JSON, has no
                    // "errors" key or has an empty array. A 403 status gets the blocked-connection
                    // text and every other status gets the generic one.
                    if (e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        WalletUtils.lastTag = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                    } else {
                        WalletUtils.lastTag = "An error occurred while processing your request";
                    }
                    e1.printStackTrace();
                    WalletUtils.reportException(e1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                WalletUtils.reportException(e);
                WalletUtils.lastTag = "An error occurred while trying to send your request. Please check your internet connection";
            }
            return favoriteSellOrder;
        });
    }
}
