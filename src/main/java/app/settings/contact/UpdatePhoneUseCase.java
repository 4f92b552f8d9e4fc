/*
 * Asks SettingsApi for a phone update and turns the completed call into one true, letting an API
 * error propagate in its place.
 */
package app.settings.contact;

import com.braletix.coinsapp.settings.data.dto.UpdatePhoneRequest;

import app.base.task.BaseRequest;
import app.settings.network.SettingsApi;
import io.reactivex.Observable;

public class UpdatePhoneUseCase extends BaseRequest<Boolean> {

    public final SettingsApi settingsApi;
    /**
     * Read by createObservable, and UpdatePhoneViewModel sets it just before each execute.
     */
    public String phone;

    public UpdatePhoneUseCase(SettingsApi settingsApi) {
        this.settingsApi = settingsApi;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return settingsApi.requestPhoneUpdate(new UpdatePhoneRequest(phone)).andThen(Observable.just(true));
    }
}
