package com.braletix.coinsapp.torbetia;

import app.config.AppUtils;
import app.torbetia.CountryListAdapter;

/**
 * The country list's listener: it carries the countries screen (the search field filters through
 * it) and opens a country's branch or online-transfer link.
 */
public class CountryClickHandler implements CountryListAdapter.CountryClickListener {

    public final TorbeTiaCountriesActivity activity;

    public CountryClickHandler(TorbeTiaCountriesActivity activity) {
        this.activity = activity;
    }

    /** countryUrl is opened as given; transferType and countryName describe the click. */
    public void onCountryClick(String countryUrl, int transferType, String countryName) {
        AppUtils.openUrl(activity, countryUrl);
    }
}
