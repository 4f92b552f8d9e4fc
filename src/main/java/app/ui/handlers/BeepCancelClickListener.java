/*
 * Click handler that opens the support chat for the given BeepActivity, passing false as
 * openSupportChat's second argument.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BeepActivity;

public class BeepCancelClickListener implements View.OnClickListener {

    public final BeepActivity activity;

    public BeepCancelClickListener(BeepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BeepActivity.openSupportChat(activity, false);
    }
}
