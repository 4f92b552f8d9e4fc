package app.auth.tasks;

import app.base.task.BaseRequest;
import app.config.ContactLookup;

import io.reactivex.Observable;

/**
 * contactLookup must be assigned before subscribing, or running the task throws a
 * NullPointerException.
 */
public class ContactsLoadTask extends BaseRequest<Boolean> {

    public ContactLookup contactLookup;

    public ContactsLoadTask() {
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> contactLookup.loadContacts());
    }

}
