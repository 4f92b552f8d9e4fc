/*
 * Sends label as a form PUT to the favorite sell order named by sellOrderId, using the session
 * token. The returned "favorite-sell-order" object is parsed into a Transaction by
 * WalletUtils.parseReminder. Nothing is caught here, so network, HTTP and JSON failures reach the
 * subscriber as errors, and WalletUtils.lastTag is not set.
 */
package app.auth.tasks;

import android.content.Context;

import wallet.util.WalletUtils;

import app.model.favorite.Transaction;
import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetFavoriteSellOrderTask extends BaseRequest<Transaction> {
    public final Context context;
    public String sellOrderId;
    public String label;
    public GetFavoriteSellOrderTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Transaction> createObservable() {
        return Observable.fromCallable(() -> {
            String token;
            token = AppSession.getInstance().getToken(context);
            List<NameValuePair> nvps = new LinkedList<>();
            // The label pair is always added, even when label is null or empty, unlike the create
            // task.
            nvps.add(new BasicNameValuePair("label", label));

            String url = "https://api.service.example/v3/favorite-sell-orders/"+sellOrderId;

            String val = HttpClient.putForm(url, nvps, token);
            JSONObject data = new JSONObject(val);
            Transaction reminder = WalletUtils.parseReminder(data.getJSONObject("favorite-sell-order"));
            return reminder;
        });
    }
}
