/*
 * Handles clicks on a country row's branches link by forwarding that link, the number 1 and the
 * country code to the adapter's listener.
 */
package app.torbetia;

import android.text.TextUtils;
import android.view.View;

import com.braletix.coinsapp.torbetia.CountryClickHandler;

public class BranchLinkClickListener implements View.OnClickListener {

    public final CountryListAdapter.CountryViewHolder holder;
    public final Country country;

    public BranchLinkClickListener(CountryListAdapter.CountryViewHolder countryViewHolder, Country country) {
        this.holder = countryViewHolder;
        this.country = country;
    }

    public void onClick(View view) {
        // Both checks run at click time, so a listener set after binding still gets the click,
        // while an empty or null link makes the click do nothing.
        if (!TextUtils.isEmpty(country.seeBranchesLink) && holder.adapter.listener != null) {
            ((CountryClickHandler) holder.adapter.listener).onCountryClick(country.seeBranchesLink, 1, country.code);
        }

    }
}
