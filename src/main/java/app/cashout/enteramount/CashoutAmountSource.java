package app.cashout.enteramount;

import app.base.task.BaseRequest;
import app.base.task.ResultCallback;
import app.cashout.network.OrderRequest;

import j.e.i_2;

import java.math.BigDecimal;
import java.util.List;

/**
 * Emits a pair of the amount in amountData and the outlet list in outletsData, built by the
 * function in createObservable.
 */
public class CashoutAmountSource extends BaseRequest<d.i.m.b_2<BigDecimal, List<OrderRequest>>> {
    public boolean loaded;
    public j.e.r.a<BigDecimal> amountData;
    public j.e.r.a<List<OrderRequest>> outletsData;

    public CashoutAmountSource(){
        amountData = new j.e.r.a<>();
        outletsData = new j.e.r.a<>();
    }

    @Override
    public void subscribe(i_2 scheduler, i_2 notifyOn, ResultCallback callback) {
        // Subscribes only once per instance: the flag is never reset, so later calls do nothing
        // and the callback given on those calls is never registered.
        if(!loaded){
            super.subscribe(scheduler, notifyOn, callback);
            loaded = true;
        }
    }

    @Override
    public j.e.f_2<d.i.m.b_2<BigDecimal, List<OrderRequest>>> createObservable() {
        return j.e.f_2.a(amountData, outletsData, new j.e.n.b_2<BigDecimal, List<OrderRequest>, d.i.m.b_2<BigDecimal, List<OrderRequest>>>() {
            @Override
            public d.i.m.b_2<BigDecimal, List<OrderRequest>> apply(BigDecimal bigDecimal, List<OrderRequest> outlets) {
                return new d.i.m.b_2<BigDecimal, List<OrderRequest>>(bigDecimal, outlets);
            }
        });
    }
}
