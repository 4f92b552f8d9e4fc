/*
 * Polls for the red envelope attached to transactionId, retrying via RetryableRequest until one is
 * found. The redeemed flag drives shouldRetry and is set inside the mapping step.
 */
package app.redenvelope.usecase;

import com.braletix.coinsapp.services.fendatia.data.network.response.GetFendaTiaByTransactionIdResponse;

import app.redenvelope.RedEnvelopeRequest;
import app.base.task.RetryableRequest;
import app.redenvelope.api.RedEnvelopeApi;
import fendatia.mapper.RedEnvelopeMapper;

import io.reactivex.Observable;

public class RedEnvelopeByTransactionUseCase extends RetryableRequest<RedEnvelopeRequest> {

    public final RedEnvelopeApi api;
    public final RedEnvelopeMapper converter;
    public boolean redeemed;
    public String transactionId;

    public RedEnvelopeByTransactionUseCase(RedEnvelopeApi api, RedEnvelopeMapper converter) {
        this.api = api;
        this.converter = converter;
        // Delay in seconds handed to the retry base class between polls.
        this.retryDelaySeconds = 3;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    // Keep polling until an envelope for the transaction has been found
    @Override
    public boolean shouldRetry() {
        return !redeemed;
    }

    @Override
    public Observable<RedEnvelopeRequest> createObservable() {
        return api.getByTransactionId(transactionId)
                .map(GetFendaTiaByTransactionIdResponse::getAngPaos)
                .map(claims -> converter.mapArray(claims))
                .map(claims -> {
                    // An empty result emits a blank RedEnvelopeRequest and leaves redeemed false,
                    // so shouldRetry keeps returning true.
                    if (!claims.isEmpty()) {
                        // redeemed is never reset here, so after one hit this instance reports no
                        // further retries.
                        redeemed = true;

                        // Only the first envelope is used, and its state is forced to "ready"
                        // whatever the server sent.
                        final RedEnvelopeRequest claim = claims.get(0);
                        claim.state = "ready";
                        return claim;
                    }

                    return new RedEnvelopeRequest();
                });
    }
}
