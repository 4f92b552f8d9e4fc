/*
 * Fetches fund-source options through KycApi, unwraps the response's list and converts it to
 * SelectItem entries with FundSourceMapper.
 */
package app.auth.tasks;

import com.braletix.coinsapp.kyc.data.network.response.FundSourcesResponse;

import app.account.SelectItem;
import app.base.task.BaseRequest;
import app.kyc.network.KycApi;
import app.kyc.mapping.FundSourceMapper;

import io.reactivex.Observable;

import java.util.List;

public class FundSourcesTask extends BaseRequest<List<SelectItem>> {

    public final KycApi repository;
    public final FundSourceMapper converter;

    public String query;
    /**
     * Defaults to 150 in the constructor; query and limit are read when createObservable is
     * called, so both must be set before that call.
     */
    public int limit;

    public FundSourcesTask(KycApi repository, FundSourceMapper converter) {
        this.repository = repository;
        this.converter = converter;
        this.limit = 150;
    }

    @Override
    public Observable<List<SelectItem>> createObservable() {
        return repository
                .getFundSources(query, limit)
                .map(FundSourcesResponse::getFundSources)
                .map(converter::mapList);
    }

}
