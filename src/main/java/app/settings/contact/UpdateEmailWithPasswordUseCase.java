package app.settings.contact;

import com.braletix.coinsapp.settings.data.dto.UpdateEmailRequest;

import app.base.task.BaseRequest;
import app.settings.network.SettingsApi;
import io.reactivex.Observable;

public class UpdateEmailWithPasswordUseCase extends BaseRequest<Boolean> {

    public final SettingsApi settingsApi;

    public String email;
    public String password;

    public UpdateEmailWithPasswordUseCase(SettingsApi settingsApi) {
        this.settingsApi = settingsApi;
    }

    @Override
    public Observable<Boolean> createObservable() {
        // The two-argument request takes password first, then email. Both must be set before
        // running.
        return settingsApi.requestEmailVerify(new UpdateEmailRequest(password, email)).andThen(Observable.just(true));
    }
}
