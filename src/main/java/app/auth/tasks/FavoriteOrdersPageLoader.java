package app.auth.tasks;

import android.content.Context;

import app.auth.HttpClient;
import app.base.task.BaseRequest;
import app.mobile.core.account.AppSession;
import app.model.favorite.Transaction;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import wallet.util.WalletUtils;

/**
 * Loads the user's favourite billers (favourite sell orders whose outlet type starts with
 * outletType, "bills" by default) in one page, as FavoritesLoaderTask does, and emits them; they
 * also replace WalletUtils.reminders, where the bill screens read them. Failures reach the
 * callback's onError.
 */
public class FavoriteOrdersPageLoader extends BaseRequest<List<Transaction>> {

    public final Context context;
    public String outletType = "bills";
    public int page = 1;
    public int perPage = 100100;

    public FavoriteOrdersPageLoader(Context context) {
        this.context = context;
    }

    @Override
    public Observable<List<Transaction>> createObservable() {
        return Observable.fromCallable(new Callable<List<Transaction>>() {
            @Override
            public List<Transaction> call() throws Exception {
                String response = HttpClient.getText("https://api.wallet.example/v3/favorite-sell-orders?outlet_type__startswith="
                        + outletType + "&per_page=" + perPage + "&page=" + page, AppSession.getInstance().getToken(context));
                JSONArray favorites = new JSONObject(response).optJSONArray("favorite-sell-orders");
                List<Transaction> result = new ArrayList<>();
                for (int i = 0; favorites != null && i < favorites.length(); i++) {
                    result.add(WalletUtils.parseReminder(favorites.getJSONObject(i)));
                }
                if ("bills".equals(outletType)) {
                    WalletUtils.reminders = new java.util.LinkedList<>(result);
                }
                return result;
            }
        });
    }
}
