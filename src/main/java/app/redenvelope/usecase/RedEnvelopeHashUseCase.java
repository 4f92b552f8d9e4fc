package app.redenvelope.usecase;

import app.base.task.BaseRequest;
import app.redenvelope.api.RedEnvelopeApi;

import io.reactivex.Observable;

public class RedEnvelopeHashUseCase extends BaseRequest<String> {

    public String hash;

    public final RedEnvelopeApi api;

    public RedEnvelopeHashUseCase(RedEnvelopeApi api) {
        this.api = api;
    }

    @Override
    public Observable<String> createObservable() {
        return api.getHashRedirect(hash)
                // URL of the request after redirects
                .map(response -> {
                    final String location = response.raw().request().url().toString();
                    return location;
                })
                // The envelope id is the last path segment of that URL
                .map(url -> {
                    // An empty URL yields an empty string instead of an id.
                    if (url.equals(""))
                        return "";

                    final String[] pieces = url.split("/");
                    if (pieces.length > 3) {
                        final String id = pieces[pieces.length - 1];
                        return id;
                    }
                    return "";
                });
    }
}
