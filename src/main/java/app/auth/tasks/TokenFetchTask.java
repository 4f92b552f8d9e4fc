/*
 * Wraps tokenProvider.fetchVerificationStatus(context) in an Observable that runs on subscription
 * and emits the returned String, or an error if the call throws.
 */
package app.auth.tasks;

import android.content.Context;

import app.account.BusinessVerificationChecker;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class TokenFetchTask extends BaseRequest<String> {

    public final Context context;
    public final BusinessVerificationChecker tokenProvider;

    public TokenFetchTask(Context context, BusinessVerificationChecker tokenProvider) {
        this.context = context;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public Observable<String> createObservable() {
        return Observable.fromCallable(() -> tokenProvider.fetchVerificationStatus(context));
    }

}
