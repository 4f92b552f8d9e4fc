/*
 * Runs GiftCardMerchant.loadDetails with the stored Context inside Observable.fromCallable, so the
 * call happens only when the stream is subscribed, its boolean is emitted once, and any exception
 * it throws becomes the stream's error.
 */
package app.auth.tasks;

import android.content.Context;

import app.giftcard.GiftCardMerchant;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class BooleanCheckTask extends BaseRequest<Boolean> {

    public final Context context;
    public final GiftCardMerchant checker;

    public BooleanCheckTask(Context context, GiftCardMerchant checker) {
        this.context = context;
        this.checker = checker;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            return checker.loadDetails(this.context);
        });
    }
}
