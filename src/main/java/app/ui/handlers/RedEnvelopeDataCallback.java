/*
 * Completes a red envelope load on the transaction screen. Either way the loading animation is
 * stopped and hidden, and the header card is hidden. Success stores the returned envelope on the
 * activity and sets up the recycler view. Failure opens the retry dialog with code 1.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

import app.redenvelope.RedEnvelopeRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class RedEnvelopeDataCallback implements ResultCallback<RedEnvelopeRequest> {
    private final RedEnvelopeTransactionActivity activity;

    public RedEnvelopeDataCallback(RedEnvelopeTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<RedEnvelopeRequest> result) {
        this.activity.loadingAnimation.cancelAnimation();
        this.activity.loadingAnimation.setVisibility(View.GONE);
        this.activity.headerCard.setVisibility(View.GONE);
        // The envelope is stored before setupRecyclerView is called with the activity.
        this.activity.redEnvelope = result.value;
        RedEnvelopeTransactionActivity.setupRecyclerView(this.activity);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        this.activity.loadingAnimation.cancelAnimation();
        this.activity.loadingAnimation.setVisibility(View.GONE);
        this.activity.headerCard.setVisibility(View.GONE);
        // Uses retry code 1, where RedEnvelopeLoadCallback uses 0 for its own failure.
        this.activity.showRetryDialog(1);
    }
}
