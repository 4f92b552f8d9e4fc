/*
 * Polls an order by orderId until a response is no longer pending, emitting its id and whether it
 * is still pending each time. The isPending field links the steps: map writes it from each
 * response, and repeatUntil reads it when that response's stream completes. Every error is
 * reported. A 404 retries the whole poll after a second, while any other error ends the stream.
 */
package app.cashout.sources;

import android.util.Pair;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;

import app.config.AppUtils;

import fingerprint.cookie.ErrorLogger;

import io.reactivex.Observable;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableError;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

public class PollBeepOrderUseCase extends BaseRequest<Pair> {

    public final CashOutApi api;
    public String orderId;
    public boolean isPending;

    public PollBeepOrderUseCase(CashOutApi api) {
        this.api = api;
    }

    @Override
    public Observable<Pair> createObservable() {

        return api.getBeepSellOrder(orderId)
                .delay(3L, TimeUnit.SECONDS)
                .repeatUntil((BooleanSupplier) () -> !isPending)
                .<Pair>map(orderResponse -> {
                    // Exact, case-sensitive match on "pending". A null status throws here and
                    // reaches retryWhen as a non-404 error.
                    isPending = orderResponse.getStatus().equals("pending");
                    return new Pair<>(orderResponse.getId(), isPending);
                })
                .retryWhen(ff -> ff
                        .flatMap(error -> {
                            error.printStackTrace();
                            AppUtils.reportThrowable(error);
                            // Ignore 404 errors
                            if(error instanceof HttpException && ((HttpException) error).code() == 404) {
                                // The emitted item only triggers a resubscription one second
                                // later; it is not delivered downstream.
                                return Observable.just(new Pair<>("", false)).delay(1L, TimeUnit.SECONDS);
                            } else {
                                ObjectHelper.requireNonNull(error, "exception is null");
                                Callable errorSupplier = Functions.justCallable(error);
                                ObjectHelper.requireNonNull(errorSupplier, "errorSupplier is null");
                                return ErrorLogger.wrap(new ObservableError(errorSupplier));
                            }
                        })
                );
    }
}
