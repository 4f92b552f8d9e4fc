/*
 * Builds a request that fetches one page of asides for the fixed platform "android" and region
 * "PH", then maps the response's list through the injected mapper. Subscribing and disposing come
 * from the base request class, which this class forwards to under task-style names.
 */
package app.auth.tasks;

import com.braletix.coinsapp.common.data.network.dto.AsideDto;
import com.braletix.coinsapp.common.data.network.response.AsidesResponse;

import java.util.List;

import app.base.Mapper;
import app.base.task.BaseRequest;
import app.base.task.ResultCallback;
import app.mission.api.AsidesApi;
import app.model.options.OptionSet;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Loads the asides (promos, referral banners, payment methods) of one category for this device
 * and region, each mapped to an OptionSet. pageSize is read on every run.
 */
public class AsideListLoader extends BaseRequest<List<OptionSet>> {

    public final AsidesApi api;
    public final Mapper<AsideDto, OptionSet> mapper;
    public final String category;
    public int pageSize = 20;

    public AsideListLoader(AsidesApi api, Mapper<AsideDto, OptionSet> mapper, String category) {
        this.api = api;
        this.mapper = mapper;
        this.category = category;
    }

    @Override
    public Observable<List<OptionSet>> createObservable() {
        // Platform and region are fixed here, so between loaders only category and page size vary.
        return api.getAsides("android", "PH", category, pageSize)
                .map(new io.reactivex.functions.Function<AsidesResponse, List<OptionSet>>() {
                    @Override
                    public List<OptionSet> apply(AsidesResponse response) {
                        // An exception thrown by the mapper inside map ends the stream with an
                        // error instead of emitting a partial list.
                        return mapper.mapList(response.getAsides());
                    }
                });
    }

    /**
     * execute and load behave the same; both hand the schedulers and callback to the base
     * subscribe.
     */
    public void execute(Scheduler subscribeScheduler, Scheduler observeScheduler, ResultCallback<List<OptionSet>> callback) {
        subscribe(subscribeScheduler, observeScheduler, callback);
    }

    public void load(Scheduler subscribeScheduler, Scheduler observeScheduler, ResultCallback<List<OptionSet>> callback) {
        subscribe(subscribeScheduler, observeScheduler, callback);
    }

    public void cancel() {
        dispose();
    }
}
