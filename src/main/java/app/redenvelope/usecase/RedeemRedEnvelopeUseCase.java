/*
 * Redeems a red envelope by posting its id with a nonce, then maps the returned redemption with
 * RedemptionMapper into a RedEnvelopeItem. HTTP errors whose JSON body still contains a
 * "red-envelope-redemption" object are turned into a normal result carrying the parsed API error.
 * Any other failure is rethrown.
 */
package app.redenvelope.usecase;

import com.braletix.coinsapp.services.fendatia.data.network.RedEnvelopeDto;
import com.braletix.coinsapp.services.fendatia.data.network.response.RedeemFendaTiaResponse;

import app.auth.ApiErrorResponse;
import app.redenvelope.RedEnvelopeItem;
import app.base.task.BaseRequest;
import app.redenvelope.api.RedEnvelopeApi;
import fendatia.mapper.RedemptionMapper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

public class RedeemRedEnvelopeUseCase extends BaseRequest<RedEnvelopeItem> {

    public String redEnvelopeId;

    public final RedEnvelopeApi api;
    public final RedemptionMapper converter;

    public RedeemRedEnvelopeUseCase(RedEnvelopeApi api, RedemptionMapper converter) {
        this.api = api;
        this.converter = converter;
    }

    @Override
    public Observable<RedEnvelopeItem> createObservable() {
        // With redEnvelopeId null no map is built and null is passed as the body.
        Map<String, String> fields = null;
        if (redEnvelopeId != null) {
            fields = new HashMap<>();
            fields.put("red_envelope", redEnvelopeId);
            // The current time in milliseconds, as a string, so each call sends a different nonce.
            fields.put("nonce", String.valueOf(System.currentTimeMillis()));
        }

        return api.redeem(fields)
                .map(RedeemFendaTiaResponse::getRedEnvelopeRedemptionDto)

                // An HTTP error may still carry the redemption in its body; use it with the error attached
                .onErrorReturn(throwable -> {
                    // Only HttpException is inspected; any other error falls through to the
                    // rethrow below.
                    if (throwable instanceof HttpException) {
                        final HttpException response = (HttpException) throwable;
                        final Gson gson = new Gson();

                        // The error body can be read only once, so its text is parsed into a
                        // single JsonObject that both the claim and the error are taken from; a
                        // body that is not JSON makes fromJson throw.
                        final JsonObject data = response.response() != null
                                && response.response().errorBody() != null
                                ? gson.fromJson(response.response().errorBody().string(), JsonObject.class)
                                : null;

                        final JsonElement element = data != null ? data.get("red-envelope-redemption") : null;
                        // For a failed status whose body is {"red-envelope-redemption": {...}},
                        // the claim is parsed from that object and emitted as if the call had
                        // succeeded.
                        if (element != null && element.isJsonObject()) {
                            final RedEnvelopeDto.RedEnvelopeRedemptionDto claim = gson.fromJson(
                                    element.toString(),
                                    RedEnvelopeDto.RedEnvelopeRedemptionDto.class);

                            // The whole body is parsed as the API error, so subscribers can tell
                            // this claim came from a failed call.
                            claim.setApiErrorResponse(
                                    ApiErrorResponse.parse(data.toString()));
                            return claim;
                        }
                    }

                    // Throwing inside onErrorReturn makes RxJava emit a CompositeException holding
                    // both the original error and this wrapper.
                    throw new Exception(throwable);
                })

                .map(claim -> converter.map(claim));
    }
}
