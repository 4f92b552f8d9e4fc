/*
 * On subscription, calls unlike on the checker field with the stored context and emits its
 * Boolean. checker has no setter or constructor argument, so it must be assigned before
 * subscribing.
 */
package app.auth.tasks;

import android.content.Context;

import app.base.task.BaseRequest;
import app.story.Story;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class ServiceCheckTask extends BaseRequest<Boolean> {
  public final Context context;
  public Story checker;

  public ServiceCheckTask(Context context) {
    this.context = context;
  }

  @Override
  public Observable<Boolean> createObservable() {
    return Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return checker.unlike(context);
      }
    });
  }
}
