/*
 * Defers AppConfigLoader.loadConfig until subscription and emits its Boolean result. Any exception
 * it throws reaches the subscriber as an error instead of escaping createObservable.
 */
package app.auth.tasks;

import android.content.Context;

import app.base.task.BaseRequest;
import app.config.AppConfigLoader;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class AppStateTask extends BaseRequest<Boolean> {
  public final Context context;

  public AppStateTask(Context context) {
    this.context = context;
  }

  @Override
  public Observable<Boolean> createObservable() {
    return Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AppConfigLoader.loadConfig(context);
      }
    });
  }
}
