/*
 * Fetches one outlet's details from the outlet API and turns the response into an Outlet model:
 * createObservable unwraps the response's outlet DTO and passes it through OutletMapper. Callers
 * set outletId, and optionally countryCode, before calling createObservable, since both are read
 * at that moment.
 */
package app.outlet.details;

import app.base.task.BaseRequest;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;
import app.outlet.api.OutletApi;

import io.reactivex.Observable;

public class OutletDetailsUseCase extends BaseRequest<Outlet> {

    public final OutletMapper outletMapper;
    public final OutletApi api;
    public String outletId;
    public String countryCode;

    public OutletDetailsUseCase(OutletApi api, OutletMapper outletMapper) {
        this.api = api;
        this.outletMapper = outletMapper;
        // Default country until a caller overwrites the public field.
        countryCode = "PH";
    }

    @Override
    public Observable<Outlet> createObservable() {
        return api.fetchOutletDetails(outletId, countryCode)
                .map(response -> response.getOutlet())
                .map(outlet -> outletMapper.map(outlet));
    }
}
