/*
 * Fetches one red envelope redemption by id and converts it with RedemptionMapper into a
 * RedEnvelopeItem.
 */
package app.redenvelope.usecase;

import com.braletix.coinsapp.services.fendatia.data.network.response.RedeemFendaTiaResponse;

import app.redenvelope.RedEnvelopeItem;
import app.base.task.BaseRequest;
import app.redenvelope.api.RedEnvelopeApi;
import fendatia.mapper.RedemptionMapper;

import io.reactivex.Observable;

public class RedemptionByIdUseCase extends BaseRequest<RedEnvelopeItem> {

    /**
     * Despite its name, this value is sent as the redemption id in the request path, and it must
     * be set before createObservable is called.
     */
    public String redEnvelopeId;

    public final RedEnvelopeApi api;
    public final RedemptionMapper converter;

    public RedemptionByIdUseCase(RedEnvelopeApi api, RedemptionMapper converter) {
        this.api = api;
        this.converter = converter;
    }

    @Override
    public Observable<RedEnvelopeItem> createObservable() {
        return api.getRedemption(redEnvelopeId)
                .map(RedeemFendaTiaResponse::getRedEnvelopeRedemptionDto)
                .map(redemption -> converter.map(redemption));
    }
}
