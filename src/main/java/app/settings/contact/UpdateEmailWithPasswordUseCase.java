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
        // The two-argument request takes email first, then the code (password). Both must be set
        // before running.
        return settingsApi.updateEmail(new UpdateEmailRequest(email, password)).andThen(Observable.just(true));
    }
}
