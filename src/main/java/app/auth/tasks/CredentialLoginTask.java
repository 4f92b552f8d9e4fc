/*
 * Checks username and password through the validator when subscribed and emits its boolean answer.
 * Both values are read when the callable runs, so call the setters before subscribing. An unset
 * value is passed as null.
 */
package app.auth.tasks;

import app.auth.PromoCodeValidator;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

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
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() ->
            credentialStore.validate(username, password)
        );
    }
}
