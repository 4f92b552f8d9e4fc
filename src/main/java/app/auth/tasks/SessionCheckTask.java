/*
 * Defers loadReferralCode on the injected ReferralCodeLoader until subscription and emits its
 * Boolean result. Any thrown exception is delivered as an onError.
 */
package app.auth.tasks;

import app.account.ReferralCodeLoader;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class SessionCheckTask extends BaseRequest<Boolean> {
  public final ReferralCodeLoader checker;

  public SessionCheckTask(ReferralCodeLoader checker) {
    this.checker = checker;
  }

  @Override
  public Observable<Boolean> createObservable() {
    return Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return checker.loadReferralCode();
      }
    });
  }
}
