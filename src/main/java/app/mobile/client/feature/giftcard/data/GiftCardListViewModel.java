package app.mobile.client.feature.giftcard.data;

import android.content.Context;

import app.auth.tasks.GiftawayMerchantsTask;
import app.base.task.ResultCallback;
import app.giftcard.GiftCardMerchant;

import io.reactivex.Scheduler;

import java.util.LinkedList;

/**
 * Loads the gift card merchants for the list screen; cancel() drops a load still in flight.
 */
public class GiftCardListViewModel extends GiftawayMerchantsTask {

    public GiftCardListViewModel(Context context) {
        super(context);
    }

    public void fetchGiftCards(Scheduler subscribeScheduler, Scheduler observeScheduler,
                               ResultCallback<LinkedList<GiftCardMerchant>> callback) {
        subscribe(subscribeScheduler, observeScheduler, callback);
    }
}
