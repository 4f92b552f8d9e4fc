/*
 * Shows a searchable, name-sorted list of countries read from the bundled asset wu_countries.json,
 * with the screen title picked from two int intent extras. onCreate reads "EXTRA_TYPE" (0 means
 * branch) and "extra_type" (0 means receive), picks one of four titles, finds the RecyclerView and
 * then calls loadCountries. loadCountries builds the full countries list, creates the adapter and
 * a click handler that logs an analytics event and opens the tapped country's URL. filterCountries
 * narrows the adapter to matches but always filters from the full list, so it depends on
 * loadCountries having run first.
 */
package com.braletix.coinsapp.torbetia;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import app.config.AppUtils;
import app.torbetia.Country;
import app.torbetia.CountryListAdapter;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.core.content.ContextCompat;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorbeTiaCountriesActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public CountryListAdapter adapter;
    /**
     * Full sorted list from the asset; filterCountries reads it but never changes it, so each new
     * query starts again from every country.
     */
    public List<Country> countries;
    /**
     * Value of the "EXTRA_TYPE" extra; 0 selects the branch listing and any other value the online
     * one.
     */
    public int transferType;

    public boolean isReceive;
    public boolean isBranch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_western_union_countries);

        Analytics.with(this).screen(null, "TorbeTiaCountriesActivity", null, null);

        // Any exception while tinting the back arrow, such as a null action bar, is only printed,
        // and the screen keeps the default up indicator.
        try {
            Drawable arrowIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back_arrow);
            arrowIcon.setColorFilter(getResources().getColor(R.color.sunflower_yellow), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two keys differ only in case. TorbeTiaHelpActivity sends the branch/online choice
        // under "EXTRA_TYPE" and the receive/cash-in mode under "extra_type". For example, its
        // branch button in cash-in mode sends 0 and 1, which gives isBranch true, isReceive false
        // and the cashin_branch title. If both extras are missing, both default to 0, giving
        // receive plus branch.
        transferType = getIntent().getIntExtra("EXTRA_TYPE", 0);
        int extraType = getIntent().getIntExtra("extra_type", 0);
        isBranch = transferType == 0;
        isReceive = extraType == 0;

        String headerTitle;

        if (isReceive) {
            if (isBranch) {
                headerTitle = getString(R.string.wu_receive_countries_title_receive_branch);
            } else {
                headerTitle = getString(R.string.wu_receive_countries_title_receive_online);
            }
        } else {
            if (isBranch) {
                headerTitle = getString(R.string.wu_receive_countries_title_cashin_branch);
            } else {
                headerTitle = getString(R.string.wu_receive_countries_title_cashin_online);
            }
        }

        setColoredTitle(headerTitle, R.color.sunflower_yellow);

        // This must be set before loadCountries, which gives this view its layout manager and
        // adapter.
        recyclerView = (RecyclerView) findViewById(R.id.content);

        loadCountries();
    }

    /**
     * Matches when the lowercased name contains the lowercased query, or when the code as stored
     * contains the lowercased query. For example, "PH" becomes "ph" and matches a name such as
     * "Philippines". An empty query matches every country, because contains("") is true. The
     * adapter must already exist, which happens only after loadCountries parses the asset without
     * error.
     */
    public final void filterCountries(String query) {
        List<Country> filteredList = new ArrayList<>();

        for (Country currCountry : countries) {
            if (currCountry.name.toLowerCase().contains(query.toLowerCase()) ||
                    currCountry.code.contains(query.toLowerCase())) {
                filteredList.add(currCountry);
            }
        }

        // The adapter's list is replaced outright, so every row is rebound.
        adapter.countries = filteredList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the one that started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadCountries() {
        String json = null;
        // Reset on each call, so calling it again does not duplicate entries.
        countries = new ArrayList<>();


        try {
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8.
            // On IOException the trace is printed and json stays null for the parse below.
            InputStream is = getAssets().open("wu_countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            JSONObject obj = new JSONObject(json);
            // Expects a top-level object with a "countries" array. Each entry must have
            // "country_code" and "name", because getString throws JSONException when either is
            // absent. That ends the whole load and leaves the adapter unset.
            JSONArray m_jArry = obj.getJSONArray("countries");

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String countryCode = jo_inside.getString("country_code");
                String name = jo_inside.getString("name");

                // Each URL stays null whenever AppUtils.isEmptyValue reports that key as empty;
                // otherwise it is read with optString.
                String branchUrl = null;
                if (!AppUtils.isEmptyValue(jo_inside, "branch_list_url")) {
                    branchUrl = jo_inside.optString("branch_list_url");
                }

                String onlineTransferUrl = null;
                if (!AppUtils.isEmptyValue(jo_inside, "online_transfer_url")) {
                    onlineTransferUrl = jo_inside.optString("online_transfer_url");
                }

                Country country = new Country(countryCode, name, branchUrl, onlineTransferUrl);
                countries.add(country);
            }

            // Raw Comparator ordering by String.compareTo on the name, which is case-sensitive.
            // Any name starting with an uppercase letter sorts before one starting with a
            // lowercase letter.
            Collections.sort(countries, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Country p1 = (Country) o1;
                    Country p2 = (Country) o2;
                    return p1.name.compareTo(p2.name);
                }
            });


            // initialize adapter
            adapter = new CountryListAdapter(countries, isBranch, isReceive);

            // The transferType here is the handler's own argument, not the activity field. 0 logs
            // the see-branches action and anything else logs the online action, together with the
            // country name, before the URL opens.
            adapter.listener = new CountryClickHandler(this) {
                @Override
                public void onCountryClick(String countryUrl, int transferType, String countryName) {

                    String eventName;

                    if (transferType == 0)
                        eventName = "User Selects Country- See Branches";
                    else
                        eventName = "User Selects Country- Transfer Online";

                    Analytics tracker = Analytics.with(TorbeTiaCountriesActivity.this);
                    Properties params = new Properties();
                    params.put("action", eventName);
                    params.put("country", countryName);
                    tracker.track("Western Union", params, null);

                    AppUtils.openUrl(TorbeTiaCountriesActivity.this, countryUrl);
                }
            };

            // 1 is the vertical orientation; false keeps the order unreversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));

            // Vertical divider whose drawable is replaced by a small spacer between rows.
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.spacer_small));

            recyclerView.addItemDecoration(itemDecoration);
            // The adapter is attached last, after the layout manager and divider are set.
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            // A parse failure is only printed, which leaves an empty list with no adapter
            // attached.
            e.printStackTrace();
        }
    }

}
