package app.auth.tasks;

import android.content.Context;

import app.account.AppSession;
import app.base.task.BaseRequest;

import j.e.f_2;

import java.util.concurrent.Callable;

public class SessionResetTask extends BaseRequest<Boolean> {
  public final Context context;

  public SessionResetTask(Context context) {
    this.context = context;
  }

  @Override
  public f_2<Boolean> createObservable() {
    return f_2.a(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        // Profile refresh runs in the callable with the stored context; its boolean result is
        // emitted.
        return AppSession.getInstance().refreshProfile(context);
      }
    });
  }
}
