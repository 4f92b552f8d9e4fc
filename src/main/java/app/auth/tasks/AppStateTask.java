package app.auth.tasks;

import android.content.Context;

import app.base.task.BaseRequest;
import app.config.AppConfigLoader;

import j.e.f_2;

import java.util.concurrent.Callable;

public class AppStateTask extends BaseRequest<Boolean> {
  public final Context context;

  public AppStateTask(Context context) {
    this.context = context;
  }

  @Override
  public f_2<Boolean> createObservable() {
    // Config loading runs in the callable with the stored context; its boolean result is emitted.
    return f_2.a(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AppConfigLoader.loadConfig(context);
      }
    });
  }
}
