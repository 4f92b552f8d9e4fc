/*
 * Resets the target list for the requested outlet type, fetches one page of favourites with the
 * session token, and appends each parsed entry, so a successful run replaces earlier contents
 * rather than adding to them. Results travel only through shared static fields, not through the
 * emitted value, so readers should wait for true before using the lists. Error handling picks the
 * message: a server error body supplies its own text, a 403 gets a blocked-connection notice, and
 * other failures fall back to a generic network notice.
 */
package app.auth.tasks;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads favourite sell orders for outletType into static WalletUtils lists: "bills" into reminders
 * and "mobile-load" into pendingReminders. Emits true on success and false on any failure, with
 * WalletUtils.lastTag set to a user-facing message.
 */
public class FavoritesLoaderTask extends BaseRequest<Boolean> {

    public final Context context;

    /**
     * Must be set before subscribing; a null value throws inside the try and ends as false with
     * the generic message.
     */
    public String outletType;

    public FavoritesLoaderTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            Context context = this.context;
            String outletType = this.outletType;
            try {
                // An outlet type other than the two handled here leaves both lists untouched; the
                // request is still sent, nothing is stored, and true is emitted.
                if (outletType.equals("bills")) {
                    WalletUtils.reminders = new LinkedList<>();
                } else if (outletType.equals("mobile-load")) {
                    WalletUtils.pendingReminders = new LinkedList<>();
                }

                String responseString = HttpClient.getText("https://api.wallet.example/v3/favorite-sell-orders?outlet_type__startswith=" + outletType + "&per_page=100100&page=1", AppSession.getInstance().getToken(context));
                JSONObject resposneData = new JSONObject(responseString);

                JSONObject meta = resposneData.getJSONObject("meta");
                meta.optInt("next_page", 0);
                JSONArray favorites = resposneData.optJSONArray("favorite-sell-orders");
                // A missing or empty array leaves the freshly reset list empty while still
                // counting as success.
                if (favorites != null && favorites.length() > 0) {
                    for (int i = 0; i < favorites.length(); i++) {
                        if (outletType.equals("bills"))
                            WalletUtils.reminders.add(WalletUtils.parseReminder(favorites.getJSONObject(i)));
                        else if (outletType.equals("mobile-load"))
                            WalletUtils.pendingReminders.add(WalletUtils.parseReminder(favorites.getJSONObject(i)));
                    }

                }


                return true;
            } catch (ErrorResponseException e) {
                WalletUtils.lastTag = "";
                WalletUtils.reportException(e);
                e.printStackTrace();
                // The exception message is parsed as JSON shaped as errors, then a key, then an
                // array of objects; the first key's first object supplies the message shown to the
                // user.
                try {
                    JSONObject messages = new JSONObject(e.getMessage());
                    JSONObject errors = messages.getJSONObject("errors");
                    Iterator<?> keys = errors.keys();
                    if (keys.hasNext()) {
                        String key = (String) keys.next();
                        JSONArray array = errors.getJSONArray(key);
                        JSONObject errorMessage = array.getJSONObject(0);
                        WalletUtils.lastTag = errorMessage.optString("message");
                        errorMessage.optString("code");
                    } else {
                        // With no error keys, the thrown exception sends control to the catch
                        // below, which replaces this text based on the status code.
                        WalletUtils.lastTag = "An error occurred while trying to load favorites. Please check your internet connection";
                        throw new Exception();
                    }

                } catch (Exception e2) {
                    // Reached when the body is not the expected JSON or carries no errors; a 403
                    // status selects the blocked-connection message, anything else the generic
                    // one.
                    if (e.getStatusCode() == HttpStatus.SC_FORBIDDEN)
                        WalletUtils.lastTag = "Oops - we\'re unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                    else
                        WalletUtils.lastTag = "An error occurred while trying to load favorites. Please check your internet connection";
                    e2.printStackTrace();
                    WalletUtils.reportException(e2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                WalletUtils.reportException(e);
                WalletUtils.lastTag = "An error occurred while trying to load favorites. Please check your internet connection";

            }
            return false;
        });
    }

}
