/*
 * Runnable that shows a remove-card error on the beep screen. It logs an analytics event, shows
 * the welcome animation or image, hides the card-loading animation and header, and shows the
 * keep-card-back message.
 */
package app.ui.handlers;

import android.view.View;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.BalanceReadCallback;

import com.segment.analytics.Analytics;

public class BeepRemoveCardErrorTask implements Runnable {
    public final BalanceReadCallback owner;

    public BeepRemoveCardErrorTask(BalanceReadCallback listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        Analytics.with(owner.activity).track("Beep_Viewed_Remove_Card_Error", null, null);

        // The welcome animation is shown and played only when animationEnabled is set; otherwise
        // the static welcome image is shown in its place.
        if(owner.activity.animationEnabled) {
            owner.activity.welcomeAnimationView.setVisibility(View.VISIBLE);
            owner.activity.welcomeAnimationView.playAnimation();
        }
        else
            owner.activity.welcomeImage.setVisibility(View.VISIBLE);

        owner.activity.loadCardAnimationView.setVisibility(View.GONE);
        owner.activity.loadCardAnimationView.cancelAnimation();
        owner.activity.headerText.setVisibility(View.GONE);
        owner.activity.errorText.setText(owner.activity.getString(R.string.beep_keep_card_back));
        owner.activity.errorText.setVisibility(View.VISIBLE);
        owner.activity.updateHeaderState();
    }
}
