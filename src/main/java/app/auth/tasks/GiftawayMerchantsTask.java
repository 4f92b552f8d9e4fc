/*
 * Loads the merchant list through the cached HTTP helper, builds a GiftCardMerchant for each JSON
 * entry and sorts the result by the merchant's natural ordering. Any network or parse exception is
 * reported and turns the result into null; because RxJava 2 does not accept null from
 * fromCallable, subscribers then receive an error rather than an empty list.
 */
package app.auth.tasks;

import android.content.Context;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.giftcard.GiftCardMerchant;
import app.auth.HttpClient;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftawayMerchantsTask extends BaseRequest<LinkedList<GiftCardMerchant>> {

    public final Context context;

    public GiftawayMerchantsTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<LinkedList<GiftCardMerchant>> createObservable() {
        return Observable.fromCallable(() -> {
            Context context = this.context;
            LinkedList<GiftCardMerchant> providers = null;
            try {

                providers = new LinkedList<GiftCardMerchant>();
                String responseString = HttpClient.getCached(context, "https://api.wallet.example/v3/giftaway-merchants", AppSession.getInstance().getToken(context), 60 * 60 * 1000L /*1 hour cache*/);

                JSONObject response = new JSONObject(responseString);
                JSONArray merchantResponses = response.getJSONArray("giftaway-merchants");
                // A missing key inside an entry yields an empty string through optString, while a
                // missing giftaway-merchants array throws at the line above and ends in the catch.
                for (int i = 0; i < merchantResponses.length(); ++i) {
                    JSONObject merchantResponse = merchantResponses.getJSONObject(i);
                    GiftCardMerchant merchant = new GiftCardMerchant();
                    merchant.id = merchantResponse.optString("merchant_id");
                    merchant.sortName = merchantResponse.optString("name");
                    merchant.merchantName = merchantResponse.optString("logo_url");
                    merchantResponse.optString("tagline");
                    merchantResponse.optString("category");
                    merchantResponse.optString("subcategory");
                    providers.add(merchant);
                }
                // Collections.sort relies on GiftCardMerchant's compareTo, so the emitted order is
                // whatever that comparison defines.
                Collections.sort(providers);

            } catch (Exception e) {
                e.printStackTrace();
                WalletUtils.reportException(e);
                providers = null;
            }
            return providers;
        });
    }
}
