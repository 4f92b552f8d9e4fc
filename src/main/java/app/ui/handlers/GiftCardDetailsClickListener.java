/*
 * Click handler that forwards any click to GiftCardDetailsActivity's static showLocations, passing
 * the activity it was built with.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.GiftCardDetailsActivity;

public class GiftCardDetailsClickListener implements View.OnClickListener {
    public final GiftCardDetailsActivity activity;

    public GiftCardDetailsClickListener(GiftCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GiftCardDetailsActivity.showLocations(activity);
    }
}
