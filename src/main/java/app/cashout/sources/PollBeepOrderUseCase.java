package app.cashout.sources;

import android.util.Pair;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;

import app.util.AppUtils;

import fingerprint.cookie.ErrorLogger;

import j.e.f_2;
import j.e.n.c_2;
import j.e.o.b.a;
import j.e.o.b.b_2;
import j.e.o.e.d.h_2;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

/**
 * isPending is instance state. The stop condition reads it, and each successful response writes
 * it.
 */
public class PollBeepOrderUseCase extends BaseRequest<Pair> {

    public final CashOutApi api;
    public String orderId;
    public boolean isPending;

    public PollBeepOrderUseCase(CashOutApi api) {
        this.api = api;
    }

    @Override
    public f_2<Pair> createObservable() {

        return api.getBeepSellOrder(orderId)
                .a(3L, TimeUnit.SECONDS)
                .a((c_2) () -> !isPending)
                .e(orderResponse -> {
                    // Exact, case-sensitive match on "pending". A null status throws here.
                    isPending = orderResponse.getStatus().equals("pending");
                    return new Pair<>(orderResponse.getId(), isPending);
                })
                .g(ff -> ff
                        .e(error -> {
                            // Every error, including 404, is printed and reported before
                            // branching.
                            error.printStackTrace();
                            AppUtils.reportThrowable(error);
                            // Ignore 404 errors
                            if(error instanceof HttpException && ((HttpException) error).a() == 404) {
                                // A 404 yields an empty id marked not pending, but isPending
                                // itself is left unchanged.
                                return f_2.d(new Pair<>("", false)).a(1L, TimeUnit.SECONDS);
                            } else {
                                b_2.a(error, "exception is null");
                                Callable errorSupplier = a.a(error);
                                b_2.a(errorSupplier, "errorSupplier is null");
                                return ErrorLogger.wrap(new h_2(errorSupplier));
                            }
                        })
                );
    }
}
