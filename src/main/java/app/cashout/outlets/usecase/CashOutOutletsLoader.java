/*
 * Builds the request that loads outlets through CashOutApi.getOutletsByCategory, maps them, and
 * groups them with OutletGroup.groupByKey. The filter fields are public and are read when
 * createObservable runs, so they must be set before that.
 */
package app.cashout.outlets.usecase;

import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;

import app.base.task.BaseRequest;
import app.cashout.network.CashOutApi;
import app.cashout.outlets.OutletGroup;
import app.mapper.OutletMapper;

import io.reactivex.Observable;

import java.util.List;

/**
 * Loader class to fetch outlets from the backend.
 */
public class CashOutOutletsLoader extends BaseRequest<List<OutletGroup>> {
    public String countryCode;
    public int limit;
    public String language;
    public String outletType;

    public final CashOutApi outletsApi;
    public final OutletMapper outletsMapper;

    public CashOutOutletsLoader(CashOutApi outletsApi, OutletMapper outletsMapper) {
        this.outletsApi = outletsApi;
        this.outletsMapper = outletsMapper;

        // Defaults: limit is 50 * 3 = 150, and outletType stays null unless a caller assigns it.
        countryCode = "PH";
        limit = 50 * 3;
        language = "en";
    }

    @Override
    public Observable<List<OutletGroup>> createObservable() {
        // The steps run in order: take the outlet list from the response, map it with
        // OutletMapper.mapList, then group the result; an error at any step ends the stream.
        return outletsApi.getOutletsByCategory(
                "",
                countryCode,
                outletType,
                limit,
                language)
                .map(CashOutOutletsResponse::getOutlets)
                .map(outletsMapper::mapList)
                .map(OutletGroup::groupByKey);
    }
}
