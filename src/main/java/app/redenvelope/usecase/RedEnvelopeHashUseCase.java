package app.redenvelope.usecase;

import app.base.task.BaseRequest;
import app.redenvelope.api.RedEnvelopeApi;

import j.e.f_2;

public class RedEnvelopeHashUseCase extends BaseRequest<String> {

    public String hash;

    public final RedEnvelopeApi api;

    public RedEnvelopeHashUseCase(RedEnvelopeApi api) {
        this.api = api;
    }

    @Override
    public f_2<String> createObservable() {
        return api.getHashRedirect(hash)
                // URL of the request after redirects
                .e(response -> {
                    final String location = response.a.b.a_4.i;
                    return location;
                })
                // The envelope id is the last path segment of that URL
                .e(url -> {
                    // An empty URL yields null instead of an id.
                    if (url.equals(""))
                        return null;

                    final String[] pieces = url.split("/");
                    if (pieces.length > 3) {
                        final String id = pieces[pieces.length - 1];
                        return id;
                    }
                    return null;
                });
    }
}
