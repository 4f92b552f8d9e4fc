/*
 * Cancels a pending settings change identified by type and requestId, which must be set before
 * createObservable. Completion of the DELETE becomes a single true; a failed call surfaces as an
 * error, never as false.
 */
package app.settings.update;

import app.base.task.BaseRequest;
import app.settings.network.SettingsApi;

import io.reactivex.Observable;

public class CancelSettingsUpdateUseCase extends BaseRequest<Boolean> {

    public String type;
    public String requestId;

    public final SettingsApi api;

    public CancelSettingsUpdateUseCase(SettingsApi api) {
        this.api = api;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return api.cancelUpdateRequest(type, requestId)
                .andThen(Observable.just(true));
    }
}
