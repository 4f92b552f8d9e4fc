/*
 * Wraps one account fetch in an Observable. On subscription it passes the stored context and
 * accountId to accountManager.fetch and emits the Boolean that fetch returns.
 */
package app.auth.tasks;

import android.content.Context;

import app.account.Transfer;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class AccountTask extends BaseRequest<Boolean> {
  public final Context context;
  public Transfer accountManager;
  public String accountId;

  public AccountTask(Context context) {
    this.context = context;
  }

  @Override
  public Observable<Boolean> createObservable() {
    // accountManager and accountId are read only when the callable runs. Both must be set before
    // subscribing, or the failure reaches the subscriber as an onError.
    return Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return accountManager.fetch(context, accountId);
      }
    });
  }
}
