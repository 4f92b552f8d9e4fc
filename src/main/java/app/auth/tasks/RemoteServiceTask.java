/*
 * Asks the ReceiptFactory to save a receipt image for options using context and token, and emits
 * the string it returns. These three public fields have no setters and must be assigned before
 * subscribing. An IOException from the save reaches subscribers as an error.
 */
package app.auth.tasks;

import android.content.Context;

import app.account.HistoryItem;
import app.base.task.BaseRequest;
import app.receipt.ReceiptFactory;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.Callable;

public class RemoteServiceTask extends BaseRequest<String> {
    public final ReceiptFactory service;
    public Context context;
    public String token;
    public HistoryItem options;

    public RemoteServiceTask(ReceiptFactory service) {
        this.service = service;
    }

    @Override
    public Observable<String> createObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return service.saveReceiptImage(context, token, options);
            }
        });
    }
}
