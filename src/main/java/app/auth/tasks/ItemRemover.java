package app.auth.tasks;

import app.base.task.BaseRequest;
import app.mission.api.TfaApi;

import io.reactivex.Observable;

/**
 * Asks the server to send a two-factor access code by the method in itemId (the tfa_type, such as
 * "sms" or "email"). Emits true once the request is accepted.
 */
public class ItemRemover extends BaseRequest<Boolean> {
    public final TfaApi api;
    /** The tfa_type; read when createObservable runs, so set it before subscribing. */
    public String itemId;

    public ItemRemover(TfaApi api) {
        this.api = api;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return api.requestAccessCode(itemId).toSingleDefault(Boolean.TRUE).toObservable();
    }
}
