package com.braletix.coinsapp.views;

import app.model.options.OptionSet;
import app.base.task.Result;
import app.base.task.ResultCallback;

import java.util.List;

/**
 * Receives the result of the referral promo lookup started by fetchReferralPromo.
 */
public class ReferralPromoCallback implements ResultCallback<List<OptionSet>> {
    private final SplashActivity activity;

    public ReferralPromoCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<List<OptionSet>> response) {
        List<OptionSet> data = response.value;

        // An empty result, such as a region with no referral promo, routes on without a promo image.
        if (!data.isEmpty()) {
            OptionSet optionSet = data.get(0);
            activity.promoImage = optionSet.key;
        }

        activity.routeToTarget();
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        // Step 3 retries fetchReferralPromo.
        activity.showStep(3);
    }
}
