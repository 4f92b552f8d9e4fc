/*
 * On subscription, refreshes the shared TellerExchangeLoader and emits the Boolean that refresh
 * returns. The static instance is created on first use and reused afterwards.
 */
package app.auth.tasks;

import app.base.task.BaseRequest;
import f.e.a.a.teller.TellerExchangeLoader;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class LocalSessionTask extends BaseRequest<Boolean> {

	@Override
	public Observable<Boolean> createObservable() {
		return Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (TellerExchangeLoader.instance == null) {
					TellerExchangeLoader.instance = new TellerExchangeLoader();
				}
				return TellerExchangeLoader.instance.refresh();
			}
		});
	}
}
