/*
 * Fetches asides for the categories in filter, maps each to an AuthSession and wraps the list in
 * the accounts field of a fresh AccountList. Platform and region are fixed to "android" and "PH".
 * filter starts null and is read when createObservable runs, so it should be assigned before
 * subscribing. Subscribing and disposing come from the base request class, and the public methods
 * forward to it under several names.
 */
package app.auth.tasks;

import com.braletix.coinsapp.common.data.network.dto.AsideDto;
import com.braletix.coinsapp.common.data.network.response.AsidesResponse;

import app.auth.model.AuthSession;
import app.auth.model.AccountList;
import app.base.Mapper;
import app.base.task.BaseRequest;
import app.base.task.ResultCallback;
import app.mission.api.AsidesApi;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Loads the articles and listings (asides) of the categories in filter (comma separated), at most
 * page of them, each mapped to an item with its categories.
 */
public class AsideSummaryLoader extends BaseRequest<AccountList> {

    public final AsidesApi api;
    public final Mapper<AsideDto, AuthSession> mapper;
    public String filter;
    /**
     * Defaults to 20; change it before subscribing for a different limit.
     */
    public int page = 20;

    public AsideSummaryLoader(AsidesApi api, Mapper<AsideDto, AuthSession> mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<AccountList> createObservable() {
        return api.getAsides("android", "PH", filter, page)
                .map(new io.reactivex.functions.Function<AsidesResponse, AccountList>() {
                    @Override
                    public AccountList apply(AsidesResponse response) {
                        // A new AccountList is built for each response, so one emission shares
                        // nothing with an earlier one.
                        AccountList list = new AccountList();
                        list.accounts = mapper.mapList(response.getAsides());
                        return list;
                    }
                });
    }

    /**
     * execute and load are interchangeable entry points onto the same subscribe.
     */
    public void execute(Scheduler subscribeScheduler, Scheduler observeScheduler, ResultCallback<AccountList> callback) {
        subscribe(subscribeScheduler, observeScheduler, callback);
    }

    public void load(Scheduler subscribeScheduler, Scheduler observeScheduler, ResultCallback<AccountList> callback) {
        subscribe(subscribeScheduler, observeScheduler, callback);
    }

    /**
     * cancel and clear are the same operation; both only dispose.
     */
    public void cancel() {
        dispose();
    }

    public void clear() {
        dispose();
    }
}
