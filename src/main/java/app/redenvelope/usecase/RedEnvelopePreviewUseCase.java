/*
 * Loads a red envelope preview and maps it into a RedEnvelopeRequest. With redEnvelopeId set it
 * requests the preview directly; otherwise it resolves the id from RedEnvelopeHashUseCase first
 * and then requests the preview for that id. Both paths delay the result by one second.
 */
package app.redenvelope.usecase;

import com.braletix.coinsapp.services.fendatia.data.network.response.FendaTiaPreviewResponse;

import app.redenvelope.RedEnvelopeRequest;
import app.base.task.BaseRequest;
import app.redenvelope.api.RedEnvelopeApi;
import fendatia.mapper.RedEnvelopeMapper;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RedEnvelopePreviewUseCase extends BaseRequest<RedEnvelopeRequest> {

    public String redEnvelopeId;

    public final RedEnvelopeApi api;
    public final RedEnvelopeHashUseCase hashUseCase;
    public final RedEnvelopeMapper claimConverter;

    public RedEnvelopePreviewUseCase(RedEnvelopeApi api,
                                     RedEnvelopeHashUseCase hashUseCase,
                                     RedEnvelopeMapper claimConverter) {
        this.api = api;
        this.hashUseCase = hashUseCase;
        this.claimConverter = claimConverter;
    }

    @Override
    public Observable<RedEnvelopeRequest> createObservable() {
        Observable<RedEnvelopeRequest> operation;
        // The hash path needs hashUseCase.hash set; if the hash resolves to an empty string, the
        // preview is requested with "" as id.
        if (redEnvelopeId != null) {
            // RxJava's delay defaults to not delaying errors, so only a successful preview waits
            // the extra 1000 ms.
            operation = api.getPreview(redEnvelopeId)
                    .map(FendaTiaPreviewResponse::getFendaTia)
                    .map(claimConverter::map)
                    .delay(1000L, TimeUnit.MILLISECONDS);
        } else {
            // Without an id, resolve it from the hash first
            operation = hashUseCase.createObservable()
                    .flatMap(id -> api.getPreview(id))
                    .map(FendaTiaPreviewResponse::getFendaTia)
                    .map(claimConverter::map)
                    .delay(1000L, TimeUnit.MILLISECONDS);
        }

        return operation;
    }

    @Override
    public void dispose() {
        // The hash use case is disposed as well, since its observable is embedded in this chain.
        super.dispose();
        hashUseCase.dispose();
    }
}
