/*
 * Requests fees for each outlet id in ids from the cash-out API and converts every FeeDto through
 * FeeMapper. Each outlet's converted fees are wrapped in an OrderRequest keyed by that id. The
 * per-id requests are combined with RxJava's zip, so the result is one list, emitted after every
 * request has produced its OrderRequest. The ids, currency and amount fields are read when
 * createObservable runs.
 */
package app.cashout.sources;

import com.braletix.coinsapp.services.cashout.data.network.FeeDto;
import com.braletix.coinsapp.services.cashout.data.network.GetCashOutFeesResponse;

import app.base.task.BaseRequest;
import app.cashout.mapper.FeeMapper;
import app.cashout.network.CashOutApi;
import app.cashout.network.OrderRequest;

import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ObservableZip;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class FeeSource extends BaseRequest<List<OrderRequest>> {
    public final CashOutApi api;
    public final FeeMapper mapper;

    public List<String> ids;
    public String currency;
    public int amount;

    public FeeSource(CashOutApi api, FeeMapper mapper) {
        this.api = api;
        this.mapper = mapper;
        this.ids = new ArrayList<>();
        // Defaults are currency PHP and an amount of 100; ids starts empty and is filled by the
        // caller.
        this.currency = "PHP";
        this.amount = 100;
    }

    @Override
    public Observable<List<OrderRequest>> createObservable() {
        final List<Observable<OrderRequest>> sources = new ArrayList<>();

        for (final String id: ids) {
            // Each per-id chain ends in toList, so it emits exactly one OrderRequest. When the
            // response has no fees, that request's items list is empty.
            Observable<OrderRequest> operation = api.getOutletFees(id, currency, amount)
                    .flatMapIterable(new io.reactivex.functions.Function<GetCashOutFeesResponse, List<FeeDto>>() {
                        @Override
                        public List<FeeDto> apply(GetCashOutFeesResponse response) {
                            return response.getFees();
                        }
                    })
                    .map(new io.reactivex.functions.Function<FeeDto, Object>() {
                        @Override
                        public Object apply(FeeDto feeDto) {
                            return mapper.map(feeDto);
                        }
                    })
                    .toList()
                    .map(new io.reactivex.functions.Function<List, OrderRequest>() {
                        @Override
                        public OrderRequest apply(List fees) {
                            OrderRequest orderRequest = new OrderRequest();
                            orderRequest.orderId = id;
                            orderRequest.items = fees;
                            return orderRequest;
                        }
                    })
                    .toObservable();

            sources.add(operation);
        }

        // keep only the zipped fee results
        io.reactivex.functions.Function<Object[], List<OrderRequest>> zipper = new io.reactivex.functions.Function<Object[], List<OrderRequest>>() {
            @Override
            public List<OrderRequest> apply(Object[] objects) {
                List<OrderRequest> requests = new ArrayList<>();
                for (int i = 0; i < objects.length; i++) {
                    // Every zipped element comes from a per-id chain, so each one is an
                    // OrderRequest, and the resulting list follows the order of ids.
                    if (objects[i] instanceof OrderRequest) {
                        requests.add((OrderRequest) objects[i]);
                    }
                }

                return requests;
            }
        };
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(zipper, "zipper is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(sources, "sources is null");
        // The zip is built straight from an iterable of sources with delayError set to false, so
        // an error from any fee request ends the whole result with that error. With an empty ids
        // list there are no sources, and the zip completes without emitting.
        return RxJavaPlugins.onAssembly(new ObservableZip(null, sources, zipper, io.reactivex.Flowable.bufferSize(), false));

    }
}
