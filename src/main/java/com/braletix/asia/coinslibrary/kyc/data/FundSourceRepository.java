package com.braletix.asia.coinslibrary.kyc.data;

import android.content.Context;

import com.braletix.asia.coinslibrary.kyc.service.OptionsClient;

/**
 * The fund source choices as the income-source screen loads them: the same request as
 * OptionsClient.loadFundSources(category, callback).
 */
public class FundSourceRepository extends OptionsClient {

    public FundSourceRepository(Context context) {
        super(context);
    }
}
