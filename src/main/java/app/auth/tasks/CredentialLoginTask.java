package app.auth.tasks;

import app.auth.PromoCodeValidator;
import app.base.task.BaseRequest;

import j.e.f_2;

/**
 * Returns credentialStore.validate for the current username and password. Both are read when the
 * task runs, so they must be set before that.
 */
public class CredentialLoginTask extends BaseRequest<Boolean> {
    public final PromoCodeValidator credentialStore;
    public String username;
    public String password;

    public CredentialLoginTask(PromoCodeValidator credentialStore) {
        this.credentialStore = credentialStore;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return f_2.a(() ->
            credentialStore.validate(username, password)
        );
    }
}
