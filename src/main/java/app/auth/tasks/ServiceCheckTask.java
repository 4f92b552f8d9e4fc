package app.auth.tasks;

import android.content.Context;

import app.base.task.BaseRequest;
import app.story.Story;

import j.e.f_2;

import java.util.concurrent.Callable;

public class ServiceCheckTask extends BaseRequest<Boolean> {
  public final Context context;
  /**
   * Not set by the constructor; must be assigned before the callable runs.
   */
  public Story checker;

  public ServiceCheckTask(Context context) {
    this.context = context;
  }

  @Override
  public f_2<Boolean> createObservable() {
    return f_2.a(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return checker.unlike(context);
      }
    });
  }
}
