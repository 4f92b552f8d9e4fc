/*
 * On subscription, asks the AppSession singleton to refresh the profile for the stored context and
 * emits the Boolean it returns. Exceptions become an onError instead of escaping createObservable.
 */
package app.auth.tasks;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class SessionResetTask extends BaseRequest<Boolean> {
  public final Context context;

  public SessionResetTask(Context context) {
    this.context = context;
  }

  @Override
  public Observable<Boolean> createObservable() {
    return Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AppSession.getInstance().refreshProfile(context);
      }
    });
  }
}
