/*
 * Loads one outlet's details and its fee tiers in parallel and sets each product's fee from those
 * tiers. currencyCode must be set before createObservable, since it serves as both the fee source
 * id and the outlet id. zip waits for an item from each source, and when fee requests arrive, the
 * first one's items become the fee schedule's tiers.
 */
package app.coins.pelbetec.featured;

import app.base.task.BaseRequest;
import app.outlet.details.OutletDetailsUseCase;
import app.cashout.network.OrderRequest;
import app.cashout.sources.FeeSource;
import app.model.outlet.FeeSchedule;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;

import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class PelbeTecLoader extends BaseRequest<Outlet> {

    public final OutletDetailsUseCase clientRepository;
    public final FeeSource rateRepository;
    public final FeeSchedule conversionRates;

    public String currencyCode;

    public PelbeTecLoader(OutletDetailsUseCase clientRepository, FeeSource rateRepository, FeeSchedule conversionRates) {
        this.clientRepository = clientRepository;
        this.rateRepository = rateRepository;
        this.conversionRates = conversionRates;
    }

    @Override
    public io.reactivex.Observable<Outlet> createObservable() {
        // Both sources subscribe on the io scheduler so the two requests run at the same time.
        io.reactivex.Scheduler worker = Schedulers.io();

        // Adds to the fee source's ids without clearing them, so repeated calls keep earlier
        // codes.
        rateRepository
                .ids.addAll(Arrays.asList(currencyCode));

        clientRepository.outletId = currencyCode;

        // zip pairs items in order and emits only when both sources have emitted; if either
        // completes empty, nothing is emitted.
        return io.reactivex.Observable.zip(
                clientRepository.createObservable()
                        .subscribeOn(worker),
                rateRepository.createObservable()
                        .subscribeOn(worker),
                new io.reactivex.functions.BiFunction<Outlet, List<OrderRequest>, Outlet>() {
                    @Override
                    public Outlet apply(Outlet game, List<OrderRequest> orderReqs) {
                        // With no fee requests the outlet is returned with its product fees
                        // untouched.
                        if(orderReqs != null && orderReqs.size() > 0) {
                            // Only the first request's items are used, and they replace the shared
                            // schedule's tiers on each result.
                            conversionRates.tiers = orderReqs.get(0).items;
                            for(Transaction product : game.products) {
                                BigDecimal fee = conversionRates.calculateFee(product.amount);
                                // Keeps only strictly positive fees: a computed fee of zero or
                                // null leaves the product's existing fee in place.
                                if(fee != null && fee.compareTo(BigDecimal.ZERO) == 1) {
                                    product.fee = fee;
                                }
                            }
                        }
                        return game;
                    }
                }
        );
    }
}
