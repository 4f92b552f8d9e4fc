package app.auth.tasks;

import android.content.Context;

import coins.util.CoinsUtils;

import app.model.favorite.FavoriteSellOrder;
import app.auth.HttpClient;
import app.account.AppSession;
import app.base.task.BaseRequest;

import j.e.f_2;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends a PUT with the label to the favorite sell order named by sellOrderId and returns the
 * parsed updated entry.
 */
public class GetFavoriteSellOrderTask extends BaseRequest<FavoriteSellOrder> {
    public final Context context;
    public String sellOrderId;
    public String label;
    public GetFavoriteSellOrderTask(Context context) {
        this.context = context;
    }

    @Override
    public f_2<FavoriteSellOrder> createObservable() {
        return f_2.a(() -> {
            String token;
            token = AppSession.getInstance().getToken(context);
            List<NameValuePair> nvps = new LinkedList<>();
            // The label is sent even when null. Nothing here catches errors, so any exception
            // propagates out of the callable.
            nvps.add(new BasicNameValuePair("label", label));

            String str = "https://api.service.example/v3/favorite-sell-orders/"+sellOrderId;

            String val = HttpClient.put(str, nvps, token);
            JSONObject data = new JSONObject(val);
            FavoriteSellOrder reminder = CoinsUtils.parseReminder(data.getJSONObject("favorite-sell-order"));
            return reminder;
        });
    }
}
