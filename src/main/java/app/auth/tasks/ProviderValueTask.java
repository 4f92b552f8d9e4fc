/*
 * Wraps the ValueProvider in a new CashInExecutor that reports errors through ErrorLogger.log, and
 * emits that executor's execute() result when subscribed.
 */
package app.auth.tasks;

import app.torbetia.CashInExecutor;
import app.torbetia.CashInResult;
import app.torbetia.ValueProvider;
import fingerprint.cookie.ErrorLogger;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class ProviderValueTask extends BaseRequest<CashInResult> {
    public final CashInExecutor provider;

    public ProviderValueTask(ValueProvider provider) {
        this.provider = new CashInExecutor(provider, ErrorLogger::log);
    }

    @Override
    public Observable<CashInResult> createObservable() {
        return Observable.fromCallable(() ->
                provider.execute()
        );
    }
}
