package app.auth.tasks;

import app.base.task.BaseRequest;
import app.config.ContactLookup;

import j.e.f_2;

/**
 * sessionManager must be assigned before subscribing, or running the task throws a
 * NullPointerException.
 */
public class SessionCheckTask3 extends BaseRequest<Boolean> {

    public ContactLookup sessionManager;

    public SessionCheckTask3() {
    }

    @Override
    public f_2<Boolean> createObservable() {
        return j.e.f_2.a(() -> sessionManager.loadContacts());
    }

}
