/*
 * Loads delivery times for a comma-separated list of outlet ids and turns each returned entry into
 * a DatedValue through DeliveryTimeMapper. The outletIds string is split into batches of at most
 * 50 ids, and each batch is sent as its own request. Every entry from every response is then
 * collected into a single list. The outletIds field must be set before createObservable is called.
 */
package app.cashout.sources;

import android.text.TextUtils;

import com.braletix.coinsapp.services.cashout.data.network.response.GetDeliveryTimesResponse;

import app.base.task.BaseRequest;
import app.cashout.mapper.DeliveryTimeMapper;
import app.cashout.network.CashOutApi;
import app.model.outlet.DatedValue;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeliveryTimeSource extends BaseRequest<List<DatedValue>> {
    public final CashOutApi api;
    public final DeliveryTimeMapper mapper;

    public String outletIds;
    public List<String> ids;

    public DeliveryTimeSource(CashOutApi api, DeliveryTimeMapper mapper) {
        this.api = api;
        this.mapper = mapper;
        this.ids = new ArrayList<>();
    }

    @Override
    public Observable<List<DatedValue>> createObservable() {
        List<String> formattedOutletIds = new ArrayList<>();
        // A null or empty outletIds leaves the batch list empty, so no request is made and the
        // result is an empty list.
        if (outletIds != null && !outletIds.equals("")) {
            String[] outletIdStrings = TextUtils.split(outletIds, ",");
            // For 120 ids, i takes 0, 50 and 100, which gives the ranges 0-50, 50-100 and 100-120
            // and so three requests.
            for (int i = 0; i < outletIdStrings.length; i+=50) {
                int endIndex = i + 50 < outletIdStrings.length ? i + 50 : outletIdStrings.length;
                formattedOutletIds.add(TextUtils.join(",", Arrays.copyOfRange(outletIdStrings, i, endIndex)));
            }
        }


        return Observable
                .fromIterable(formattedOutletIds)
                .concatMap(new io.reactivex.functions.Function<String, Observable<GetDeliveryTimesResponse>>() {
                    @Override
                    public Observable<GetDeliveryTimesResponse> apply(String outletIds) {
                        // concatMap sends one batch at a time and keeps batch order, so the final
                        // list follows the order of the ids. The current time is read when each
                        // batch's request is built.
                        return api.getDeliveryTimes(outletIds, System.currentTimeMillis());
                    }
                })
                .map(new io.reactivex.functions.Function<GetDeliveryTimesResponse, List<GetDeliveryTimesResponse.DeliveryTimeDto>>() {
                    @Override
                    public List<GetDeliveryTimesResponse.DeliveryTimeDto> apply(GetDeliveryTimesResponse getDeliveryTimesResponse) {
                        return getDeliveryTimesResponse.getDeliveryTimes();
                    }
                })
                .concatMap(new io.reactivex.functions.Function<List<GetDeliveryTimesResponse.DeliveryTimeDto>, Observable<GetDeliveryTimesResponse.DeliveryTimeDto>>() {
                    @Override
                    public Observable<GetDeliveryTimesResponse.DeliveryTimeDto> apply(List<GetDeliveryTimesResponse.DeliveryTimeDto> deliveryTimeDtos) {
                        return Observable.fromIterable(deliveryTimeDtos);
                    }
                })
                .map(new io.reactivex.functions.Function<GetDeliveryTimesResponse.DeliveryTimeDto, DatedValue>() {
                    @Override
                    public DatedValue apply(GetDeliveryTimesResponse.DeliveryTimeDto deliveryTimeDto) {
                        // Each delivery-time entry becomes one DatedValue, and toList emits the
                        // whole list only after every batch completes.
                        return mapper.map(deliveryTimeDto);
                    }
                })
                .toList()
                .toObservable();
    }
}
