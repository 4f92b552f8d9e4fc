/*
 * Handles the token result for the sidebar: a non-null token updates the session's
 * address-rejected flag, which is true only for the exact text "rejected". It then refreshes the
 * support badge from help-center updates, reusing the cached hasUpdates when the last check
 * started under five minutes ago, and otherwise starting a TokenLoader on the io scheduler with
 * results delivered on the main thread.
 */
package app.ui.handlers;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;
import app.helpcenter.zendesk.TokenLoader;

import org.joda.time.Minutes;

public class WalletTokenCallback implements ResultCallback<String> {
    public final SidebarPresenter wallet;

    public WalletTokenCallback(SidebarPresenter wallet) {
        this.wallet = wallet;
    }

    @Override
    public void onSuccess(Result.SuccessResult<String> result) {
        String token = result.value;
        if (token != null) {
            AppSession.getInstance().setAddressRejected(wallet.activity,
                    "rejected".equals(token));
        }

        HelpCenterEntry.UpdatesCallback callback = new HelpCenterEntry.UpdatesCallback(new HelpCenterEntry(wallet)) {

            @Override
            public void onUpdatesLoaded(Boolean hasUpdates) {
                SidebarPresenter.updateSupportBadge(wallet, hasUpdates);
            }
        };

        Boolean fresh = false;
        // wallet.host must be a HelpCenterUpdates, or the cast throws ClassCastException.
        HelpCenterUpdates updates = (HelpCenterUpdates) wallet.host;
        if (updates.fallbackListener != null) {
            org.joda.time.DateTime now = new org.joda.time.DateTime();
            // reuse the last result while it is still recent
            fresh = Minutes.minutesBetween(updates.fallbackListener, now).isLessThan(Minutes.minutes(5));
        }

        if (fresh) {
            callback.onUpdatesLoaded(updates.hasUpdates);
        } else {
            // The timestamp is set when the load starts, not when it returns, so another token
            // result within five minutes reuses hasUpdates even while this load is still running.
            updates.fallbackListener = new org.joda.time.DateTime();
            updates.zendeskClient.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new TokenLoader(updates, callback));
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) { }
}
