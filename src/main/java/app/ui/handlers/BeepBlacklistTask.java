/*
 * Runnable that switches the BalanceReadCallback's activity to the blacklisted view, passing false
 * and the blacklist instructions string, then refreshes the activity's header state.
 */
package app.ui.handlers;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.BalanceReadCallback;

public class BeepBlacklistTask implements Runnable {
    public final BalanceReadCallback owner;

    public BeepBlacklistTask(BalanceReadCallback listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        com.braletix.coinsapp.views.BeepActivity.showBlacklistedView(owner.activity, false, owner.activity.getString(R.string.beep_blacklist_instructions));
        owner.activity.updateHeaderState();
    }
}
