/*
 * Asks SettingsApi to verify a new email and turns the call's completion into one true, while an
 * API error skips the true and propagates.
 */
package app.settings.contact;

import com.braletix.coinsapp.settings.data.dto.UpdateEmailRequest;

import app.base.task.BaseRequest;
import app.settings.network.SettingsApi;
import io.reactivex.Observable;

public class UpdateEmailUseCase extends BaseRequest<Boolean> {

    public final SettingsApi settingsApi;

    /**
     * Read by createObservable, so set it before running.
     */
    public String email;

    public UpdateEmailUseCase(SettingsApi settingsApi) {
        this.settingsApi = settingsApi;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return settingsApi.requestEmailVerify(new UpdateEmailRequest(email)).andThen(Observable.just(true));
    }
}
