/*
 * Handles the first red envelope request, and the result is stored on the activity in every
 * success. Unless its state is "empty", the loading UI is hidden. The screen then either loads
 * history when the envelope has no items, or builds the recycler view from those items. Failure
 * hides the loading UI and opens the retry dialog with code 0.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;

import app.redenvelope.RedEnvelopeRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class RedEnvelopeLoadCallback implements ResultCallback<RedEnvelopeRequest> {
    private final RedEnvelopeTransactionActivity activity;

    public RedEnvelopeLoadCallback(RedEnvelopeTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<RedEnvelopeRequest> result) {
        this.activity.redEnvelope = result.value;
        // For an "empty" state nothing else happens, so the loading animation keeps running. state
        // must be non-null here, because equals is called on it.
        if (!this.activity.redEnvelope.state.equals("empty")) {
            this.activity.loadingAnimation.cancelAnimation();
            this.activity.loadingAnimation.setVisibility(View.GONE);
            this.activity.headerCard.setVisibility(View.GONE);
            // A null item list and an empty one both lead to loadHistory.
            if (this.activity.redEnvelope.items == null || this.activity.redEnvelope.items.isEmpty()) {
                this.activity.loadHistory();
            } else {
                RedEnvelopeTransactionActivity.setupRecyclerView(this.activity);
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        this.activity.loadingAnimation.cancelAnimation();
        this.activity.loadingAnimation.setVisibility(View.GONE);
        this.activity.headerCard.setVisibility(View.GONE);
        this.activity.showRetryDialog(0);
    }
}
