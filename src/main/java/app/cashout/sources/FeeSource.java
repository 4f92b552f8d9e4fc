package app.cashout.sources;

import com.braletix.coinsapp.services.cashout.data.network.FeeDto;
import com.braletix.coinsapp.services.cashout.data.network.GetCashOutFeesResponse;

import app.base.task.BaseRequest;
import app.base.util.rx.RxHooks;
import app.cashout.mapper.FeeMapper;
import app.cashout.network.CashOutApi;
import app.cashout.network.OrderRequest;

import j.e.f_2;
import j.e.o.e.d.g0;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one fee request per outlet id in ids and turns each into an OrderRequest that carries
 * that id and its mapped fees.
 */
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
        // Every fee call sends this currency and amount unless the caller changes them before
        // createObservable runs.
        this.currency = "PHP";
        this.amount = 100;
    }

    @Override
    public f_2<List<OrderRequest>> createObservable() {
        final List<f_2<OrderRequest>> sources = new ArrayList<>();

        // ids is read when createObservable runs, so ids added later are not requested. An empty
        // ids leaves sources empty.
        for (final String id: ids) {
            f_2<OrderRequest> operation = api.getOutletFees(id, currency, amount)
                    .d(new j.e.n.f_2<GetCashOutFeesResponse, List<FeeDto>>() {
                        @Override
                        public List<FeeDto> apply(GetCashOutFeesResponse response) {
                            return response.getFees();
                        }
                    })
                    .e(new j.e.n.f_2<FeeDto, Object>() {
                        @Override
                        public Object apply(FeeDto feeDto) {
                            return mapper.map(feeDto);
                        }
                    })
                    .e()
                    .a(new j.e.n.f_2<List, OrderRequest>() {
                        @Override
                        public OrderRequest apply(List fees) {
                            OrderRequest orderRequest = new OrderRequest();
                            // id is captured per loop pass, so each OrderRequest keeps the outlet
                            // id its fees were requested for.
                            orderRequest.orderId = id;
                            orderRequest.items = fees;
                            return orderRequest;
                        }
                    })
                    .b();

            sources.add(operation);
        }

        // keep only the zipped fee results
        j.e.n.f_2<Object[], List<OrderRequest>> zipper = new j.e.n.f_2<Object[], List<OrderRequest>>() {
            @Override
            public List<OrderRequest> apply(Object[] objects) {
                // Only OrderRequest elements are kept. Anything else in the array is dropped, and
                // the order of sources is kept.
                List<OrderRequest> requests = new ArrayList<>();
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof OrderRequest) {
                        requests.add((OrderRequest) objects[i]);
                    }
                }

                return requests;
            }
        };
        j.e.o.b.b_2.a(zipper, "zipper is null");
        j.e.o.b.b_2.a(sources, "sources is null");
        return RxHooks.onAssembly(new g0(null, sources, zipper, j.e.d_2.a, false));

    }
}
