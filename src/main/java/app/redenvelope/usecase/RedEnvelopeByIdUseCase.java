/*
 * Fetches one red envelope by redEnvelopeId, unwraps it from the response and converts it with
 * RedEnvelopeMapper into a RedEnvelopeRequest.
 */
package app.redenvelope.usecase;

import com.braletix.coinsapp.services.fendatia.data.network.response.GetFendaTiaResponse;

import app.redenvelope.RedEnvelopeRequest;
import app.base.task.BaseRequest;
import app.redenvelope.api.RedEnvelopeApi;
import fendatia.mapper.RedEnvelopeMapper;

import io.reactivex.Observable;

public class RedEnvelopeByIdUseCase extends BaseRequest<RedEnvelopeRequest> {

    public String redEnvelopeId;

    public final RedEnvelopeApi api;
    public final RedEnvelopeMapper converter;

    public RedEnvelopeByIdUseCase(RedEnvelopeApi api, RedEnvelopeMapper converter) {
        this.api = api;
        this.converter = converter;
    }

    @Override
    public Observable<RedEnvelopeRequest> createObservable() {
        // redEnvelopeId is read when createObservable is called, so it must be set before then.
        return api.getRedEnvelope(redEnvelopeId)
                .map(GetFendaTiaResponse::getFendaTia)
                .map(fendaTia -> converter.map(fendaTia));
    }
}
