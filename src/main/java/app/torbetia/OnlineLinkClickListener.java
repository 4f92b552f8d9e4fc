/*
 * Handles clicks on a country row's online-transfer link by forwarding that link, the number 0 and
 * the country code to the adapter's listener.
 */
package app.torbetia;

import android.text.TextUtils;
import android.view.View;

import com.braletix.coinsapp.torbetia.CountryClickHandler;

public class OnlineLinkClickListener implements View.OnClickListener {

    public final CountryListAdapter.CountryViewHolder holder;
    public final Country country;

    public OnlineLinkClickListener(CountryListAdapter.CountryViewHolder countryViewHolder, Country country) {
        this.holder = countryViewHolder;
        this.country = country;
    }

    public void onClick(View view) {
        // An empty or null link, or a listener not yet set, makes the click do nothing; both are
        // checked at click time.
        if (!TextUtils.isEmpty(country.transferOnlineLink) && holder.adapter.listener != null) {
            ((CountryClickHandler) holder.adapter.listener).onCountryClick(country.transferOnlineLink, 0, country.code);
        }

    }
}
