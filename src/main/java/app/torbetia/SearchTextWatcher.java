/*
 * After each edit, passes the search field's whole text to the countries activity, which it
 * reaches by casting the adapter's listener to CountryClickHandler.
 */
package app.torbetia;

import android.text.Editable;
import android.text.TextWatcher;

import com.braletix.coinsapp.torbetia.TorbeTiaCountriesActivity;
import com.braletix.coinsapp.torbetia.CountryClickHandler;

public class SearchTextWatcher implements TextWatcher {
    public final CountryListAdapter.SearchViewHolder searchHolder;

    public SearchTextWatcher(CountryListAdapter.SearchViewHolder searchHolder) {
        this.searchHolder = searchHolder;
    }

    public void afterTextChanged(Editable editable) {
        // With no listener yet, edits are ignored; the filter gets the full text, not only the
        // changed part.
        if (searchHolder.adapter.listener != null) {
            ((CountryClickHandler) searchHolder.adapter.listener).activity.filterCountries(
                    editable.toString());
        }
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
