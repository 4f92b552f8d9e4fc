package app.auth.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import coins.util.CoinsUtils;

import app.model.favorite.FavoriteSellOrder;
import app.auth.HttpClient;
import app.account.AppSession;
import app.base.task.BaseRequest;

import j.e.f_2;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a new favorite sell order and returns the parsed entry, or null on any failure. On failure
 * the message to show the user is left in CoinsUtils.lastTag.
 */
public class CreateFavoriteSellOrderTask extends BaseRequest<FavoriteSellOrder> {
    public final Context context;
    public String sellOrderId;
    public String label;

    public CreateFavoriteSellOrderTask(Context context) {
        this.context = context;
    }

    public void setSellOrderId(String sellOrderId) {
        this.sellOrderId = sellOrderId;
    }

    @Override
    public f_2<FavoriteSellOrder> createObservable() {
        return f_2.a(() -> {
            String token;
            FavoriteSellOrder favoriteSellOrder = null;
            try {
                LinkedList<NameValuePair> nvps = new LinkedList<>();
                nvps.add(new BasicNameValuePair("sell_order_id", sellOrderId));
                // A null or empty label is left out of the request entirely.
                if (!TextUtils.isEmpty(label)) {
                    nvps.add(new BasicNameValuePair("label", label));
                }
                token = AppSession.getInstance().getToken(context);
                String val = HttpClient.post("https://api.service.example/v3/favorite-sell-orders", nvps, token);
                JSONObject data = new JSONObject(val);
                favoriteSellOrder = CoinsUtils.parseReminder(data.getJSONObject("favorite-sell-order"));
            } catch (ErrorResponseException e) {
                // Cleared first. Every branch below then sets it again before returning.
                CoinsUtils.lastTag = "";
                CoinsUtils.reportException(e);
                e.printStackTrace();
                // The error body is read as {"errors": {field: [{"message", "code"}, ...]}}. Only
                // the first entry of the first field is shown.
                try {
                    JSONObject data = new JSONObject(e.getMessage());
                    JSONObject errorData = data.getJSONObject("errors");
                    Iterator<String> result = errorData.keys();
                    if (result.hasNext()) {
                        String key = result.next();
                        JSONArray jarr = errorData.getJSONArray(key);
                        JSONObject error = jarr.getJSONObject(0);
                        CoinsUtils.lastTag = error.optString("message");
                        String errorCode = error.optString("code");
                    } else {
                        CoinsUtils.lastTag = "An error occurred while processing your request";
                        // An empty errors object drops into the fallback branch below, the same as
                        // a body that can't be parsed.
                        throw new Exception();
                    }
                } catch (Exception e1) {
                    // A 403 gets the connectivity message instead of the generic one.
                    if (e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        CoinsUtils.lastTag = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                    } else {
                        CoinsUtils.lastTag = "An error occurred while processing your request";
                    }
                    e1.printStackTrace();
                    CoinsUtils.reportException(e1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CoinsUtils.reportException(e);
                CoinsUtils.lastTag = "An error occurred while trying to send your request. Please check your internet connection";
            }
            return favoriteSellOrder;
        });
    }
}
