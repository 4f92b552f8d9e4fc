package app.auth.tasks;

import android.content.Context;

import app.base.task.BaseRequest;
import app.story.Story;

import j.e.f_2;

/**
 * checker must be assigned before subscribing, or running the task throws a NullPointerException.
 */
public class LocalFlagReadTask extends BaseRequest<Boolean> {

    public final Context context;
    public Story checker;

    public LocalFlagReadTask(Context context) {
        this.context = context;
    }

    @Override
    public f_2<Boolean> createObservable() {
        return j.e.f_2.a(() -> checker.like(context));
    }

}
