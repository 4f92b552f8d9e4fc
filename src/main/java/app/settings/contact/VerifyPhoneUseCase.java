/*
 * Submits a phone number with its code to SettingsApi and turns the completed call into one true,
 * with API errors propagating instead.
 */
package app.settings.contact;

import com.braletix.coinsapp.settings.data.dto.UpdatePhoneVerifyRequest;

import app.base.task.BaseRequest;
import app.settings.network.SettingsApi;
import io.reactivex.Observable;

public class VerifyPhoneUseCase extends BaseRequest<Boolean> {

    public final SettingsApi settingsApi;
    /**
     * Both fields go into one UpdatePhoneVerifyRequest, phone first, and UpdatePhoneViewModel
     * fills phone and code in separate calls.
     */
    public String phone;
    public String code;

    public VerifyPhoneUseCase(SettingsApi settingsApi) {
        this.settingsApi = settingsApi;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return settingsApi.verifyPhoneUpdate(new UpdatePhoneVerifyRequest(phone, code)).andThen(Observable.just(true));
    }
}
