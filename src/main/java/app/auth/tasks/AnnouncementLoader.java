package app.auth.tasks;

import android.content.Context;

import app.base.task.BaseRequest;
import app.config.AppConfigLoader;
import app.customer.Customer;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Refreshes the app config (update prompt and notice, read by NoticeCallback from
 * AppConfigLoader) and answers the customer's announcement. The config carries no announcement,
 * so the answer has no id and no announcement dialog opens. A failed config load is an error.
 */
public class AnnouncementLoader extends BaseRequest<Customer> {
    public final Context context;

    public AnnouncementLoader(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Customer> createObservable() {
        return Observable.fromCallable(new Callable<Customer>() {
            @Override
            public Customer call() throws Exception {
                if (!AppConfigLoader.loadConfig(context)) {
                    throw new IllegalStateException("App config could not be loaded");
                }
                return new Customer();
            }
        });
    }
}
