package app.auth.tasks;

import app.base.task.BaseRequest;
import app.config.ContactLookup;

import io.reactivex.Observable;

/**
 * sessionManager must be assigned before subscribing, or running the task throws a
 * NullPointerException.
 */
public class ContactsLoadTask extends BaseRequest<Boolean> {

    public ContactLookup sessionManager;

    public ContactsLoadTask() {
    }

    @Override
    public Observable<Boolean> createObservable() {
        return io.reactivex.Observable.fromCallable(() -> sessionManager.loadContacts());
    }

}
