/*
 * Combines the most recent entered amount with the most recent list of outlet rate requests into
 * one stream of pairs, run through the BaseRequest subscription. Callers push values into the two
 * subjects, and combineLatest emits only once both hold a value, then again whenever either one
 * changes. The subscribe override means only the first call subscribes while loaded stays true, so
 * that first callback receives every later update.
 */
package app.cashout.enteramount;

import androidx.core.util.Pair;
import app.base.task.BaseRequest;
import app.base.task.ResultCallback;
import app.cashout.network.OrderRequest;

import io.reactivex.Scheduler;

import java.math.BigDecimal;
import java.util.List;

public class CashoutAmountSource extends BaseRequest<Pair<BigDecimal, List<OrderRequest>>> {
    /**
     * Set after the first real subscribe; while true, further subscribe calls do nothing.
     */
    public boolean loaded;
    public io.reactivex.subjects.BehaviorSubject<BigDecimal> amountData;
    public io.reactivex.subjects.BehaviorSubject<List<OrderRequest>> outletsData;

    public CashoutAmountSource(){
        amountData = io.reactivex.subjects.BehaviorSubject.create();
        outletsData = io.reactivex.subjects.BehaviorSubject.create();
    }

    @Override
    public void subscribe(Scheduler scheduler, Scheduler notifyOn, ResultCallback callback) {
        // A second caller's callback is dropped here, so new amounts reach only the callback
        // passed on the first call.
        if(!loaded){
            super.subscribe(scheduler, notifyOn, callback);
            loaded = true;
        }
    }

    @Override
    public io.reactivex.Observable<Pair<BigDecimal, List<OrderRequest>>> createObservable() {
        return io.reactivex.Observable.combineLatest(amountData, outletsData, new io.reactivex.functions.BiFunction<BigDecimal, List<OrderRequest>, Pair<BigDecimal, List<OrderRequest>>>() {
            @Override
            public Pair<BigDecimal, List<OrderRequest>> apply(BigDecimal bigDecimal, List<OrderRequest> outlets) {
                return new Pair<BigDecimal, List<OrderRequest>>(bigDecimal, outlets);
            }
        });
    }
}
