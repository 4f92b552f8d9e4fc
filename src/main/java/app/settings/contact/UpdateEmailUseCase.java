package app.settings.contact;

import com.braletix.coinsapp.settings.data.dto.UpdateEmailRequest;

import app.base.task.BaseRequest;
import app.settings.network.SettingsApi;
import j.e.f_2;

public class UpdateEmailUseCase extends BaseRequest<Boolean> {

    public final SettingsApi settingsApi;

    public String email;

    public UpdateEmailUseCase(SettingsApi settingsApi) {
        this.settingsApi = settingsApi;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return settingsApi.updateEmail(new UpdateEmailRequest(email)).a(f_2.d(true));
    }
}
