package app.auth.tasks;

import app.account.ReferralCodeLoader;
import app.base.task.BaseRequest;

import j.e.f_2;

import java.util.concurrent.Callable;

public class SessionCheckTask extends BaseRequest<Boolean> {
  public final ReferralCodeLoader checker;

  public SessionCheckTask(ReferralCodeLoader checker) {
    this.checker = checker;
  }

  @Override
  public f_2<Boolean> createObservable() {
    // Runs the referral-code load in the callable; its boolean result becomes the task result.
    return f_2.a(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return checker.loadReferralCode();
      }
    });
  }
}
