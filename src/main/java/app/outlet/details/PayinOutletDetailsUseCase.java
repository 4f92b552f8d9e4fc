/*
 * Calls the pay-in outlet details endpoint: outletId and countryCode, read when createObservable
 * runs, go to fetchPayinOutletDetails, and OutletMapper converts the response's outlet DTO into
 * the emitted Outlet.
 */
package app.outlet.details;

import app.base.task.BaseRequest;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;
import app.outlet.api.OutletApi;

import io.reactivex.Observable;

public class PayinOutletDetailsUseCase extends BaseRequest<Outlet> {

    public final OutletMapper outletMapper;
    public final OutletApi api;
    public String countryCode;
    public String outletId;

    public PayinOutletDetailsUseCase(OutletApi api, OutletMapper outletMapper) {
        this.api = api;
        this.outletMapper = outletMapper;
        // Starts as "PH"; a caller needing another country must set countryCode before
        // createObservable.
        countryCode = "PH";
    }

    @Override
    public Observable<Outlet> createObservable() {
        return api.fetchPayinOutletDetails(outletId, countryCode)
                .map(response -> response.getOutlet())
                .map(outlet -> outletMapper.map(outlet));
    }
}
