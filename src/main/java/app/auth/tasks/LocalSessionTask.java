package app.auth.tasks;

import app.base.task.BaseRequest;
import f.e.a.a.teller.TellerExchangeLoader;

import j.e.f_2;

import java.util.concurrent.Callable;

public class LocalSessionTask extends BaseRequest<Boolean> {

	@Override
	public f_2<Boolean> createObservable() {
		return f_2.a(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Creates the shared loader on first use, then refreshes it on every run.
				if (TellerExchangeLoader.instance == null) {
					TellerExchangeLoader.instance = new TellerExchangeLoader();
				}
				return TellerExchangeLoader.instance.refresh();
			}
		});
	}
}
