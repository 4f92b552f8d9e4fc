/*
 * Updates a favourite sell order's reminder settings on the server and emits the order as parsed
 * by WalletUtils.parseReminder. Callers set orderId, reminderPeriod and reminderTiming through the
 * setters, and label directly, before subscribing. The callable reads these fields only when it
 * runs, so changes made after createObservable but before subscription still apply.
 */
package app.auth.tasks;

import android.content.Context;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;
import app.base.task.BaseRequest;
import app.model.favorite.Transaction;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FavoriteSellOrderTask extends BaseRequest<Transaction> {
  public final Context context;
  public String orderId;
  public String reminderPeriod;
  public int reminderTiming;
  public String label;

  public FavoriteSellOrderTask(Context context) {
    this.context = context;
  }

  public void setReminderTiming(int reminderTiming) {
    this.reminderTiming = reminderTiming;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setReminderPeriod(String reminderPeriod) {
    this.reminderPeriod = reminderPeriod;
  }

  @Override
  public Observable<Transaction> createObservable() {
    return Observable.fromCallable(new Callable<Transaction>() {
      @Override
      public Transaction call() throws Exception {
        Context context = FavoriteSellOrderTask.this.context;
        String orderId = FavoriteSellOrderTask.this.orderId;

        String reminderPeriod = FavoriteSellOrderTask.this.reminderPeriod;
        int reminderTiming = FavoriteSellOrderTask.this.reminderTiming;
        String label = FavoriteSellOrderTask.this.label;

        LinkedList<NameValuePair> updateParams = new LinkedList<NameValuePair>();
        updateParams.add(new BasicNameValuePair("reminder_period", reminderPeriod));
        // The int is sent as its decimal text, e.g. 15 becomes "15".
        updateParams.add(new BasicNameValuePair("reminder_timing", reminderTiming + ""));

        // label is optional. When it is null the field is left out of the form rather than sent
        // empty.
        if (label != null) {
          updateParams.add(new BasicNameValuePair("label", label));
        }

        // Sends a PUT form request to the order's path with orderId appended as-is, authorised
        // with the session token for this context.
        String response = HttpClient.putForm("https://api.wallet.example/v3/favorite-sell-orders/" + orderId, updateParams, AppSession.getInstance().getToken(context));

        JSONObject respObj = new JSONObject(response);
        // The updated order sits under the favorite-sell-order key. If that key is missing,
        // getJSONObject throws and the observable ends with an error.
        JSONObject order = respObj.getJSONObject("favorite-sell-order");
        Transaction reminder = WalletUtils.parseReminder(order);

        return reminder;
      }
    });
  }
}
