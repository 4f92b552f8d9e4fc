/*
 * Fills ReferralActivity from the first OptionSet of a loaded list; any later entries are ignored.
 * Its key goes to loadPromoImage unless the launching intent already has a "promo_image" extra,
 * and its defaultValue is passed to AppUtils.loadHtml for the web view. An empty list or an error
 * shows error dialog 3.
 */
package app.ui.handlers;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppUtils;
import app.model.options.OptionSet;
import com.braletix.coinsapp.views.ReferralActivity;

import java.util.List;

public class ReferralListCallback implements ResultCallback<List<OptionSet>> {

    public final ReferralActivity activity;

    public ReferralListCallback(ReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<List<OptionSet>> result) {
        if (!result.value.isEmpty()) {
            OptionSet optionSet = result.value.get(0);
            if (!activity.getIntent().hasExtra("promo_image")) {
                ReferralActivity.loadPromoImage(activity, optionSet.key);
            }
            AppUtils.loadHtml(activity.webView, optionSet.defaultValue);
        } else {
            ReferralActivity.showErrorDialog(activity, 3);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        ReferralActivity.showErrorDialog(activity, 3);
    }
}
