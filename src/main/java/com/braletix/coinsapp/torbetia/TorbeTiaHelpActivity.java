/*
 * Shows the instructions for either receiving funds or cash-in, chosen by the "extra_type" extra,
 * where 0 means receive. That mode fills the title, header, country header and three help sections
 * with matching strings. Four click targets each log an analytics event tagged with a version
 * ("Receive" or "Cash In") and an action. They then open a video link, the claim screen
 * TorbeTiaReceiveActivity, or TorbeTiaCountriesActivity for branch (0) or online (1) listings. The
 * isReceive and transferType fields set in onCreate are read later by the listeners and by
 * openReceive and openCountries, which forward transferType and the session pin.
 */
package com.braletix.coinsapp.torbetia;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import app.config.AppUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class TorbeTiaHelpActivity extends BaseActivity {

    /**
     * Set only when an intent is present; if there is none it stays false and cash-in text is
     * shown.
     */
    public boolean isReceive;

    public TextView headerReceive;
    public TextView receiveFundsLink;
    public TextView watchVideoLink;
    public TextView countryHeader;
    public TextView help1Header;
    public TextView help1Body;
    public TextView help2Header;
    public TextView help2Body;
    public TextView help3Header;
    public TextView help3Body;
    public Button branchButton;
    public Button onlineButton;
    /**
     * Raw value of "extra_type", forwarded unchanged to the claim and country screens.
     */
    public int transferType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_western_union_help);

        Analytics.with(this).screen(null, "TorbeTiaHelpActivity", null, null);

        // Tint failures, such as a missing action bar, are printed and ignored, leaving the
        // default up arrow.
        try {
            Drawable arrowIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back_arrow);
            arrowIcon.setColorFilter(getResources().getColor(R.color.sunflower_yellow), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default of 0 means a missing extra shows the receive version.
        if (getIntent() != null) {
            transferType = getIntent().getIntExtra("extra_type", 0);
            isReceive = (transferType == 0);
        }

        String titleText = null;
        if (isReceive)
            titleText = getString(R.string.western_union_receive_help_title_receive);
        else
            titleText = getString(R.string.western_union_receive_help_title_cashin);

        setColoredTitle(titleText, R.color.sunflower_yellow);

        // Every id looked up here must exist in activity_western_union_help, because the lines
        // below call setText or set listeners on each view without null checks.
        headerReceive = (TextView) findViewById(R.id.headerReceive);

        receiveFundsLink = (TextView) findViewById(R.id.receiveFunds);
        watchVideoLink = (TextView) findViewById(R.id.watchVideo);
        countryHeader = (TextView) findViewById(R.id.countryHeader);
        help1Header = (TextView) findViewById(R.id.help1Header);
        help2Header = (TextView) findViewById(R.id.help2Header);
        help3Header = (TextView) findViewById(R.id.help3Header);
        help1Body = (TextView) findViewById(R.id.help1Body);
        help2Body = (TextView) findViewById(R.id.help2Body);
        help3Body = (TextView) findViewById(R.id.help3Body);

        branchButton = (Button) findViewById(R.id.countryBranchButton);
        onlineButton = (Button) findViewById(R.id.countryOnlineButton);

        // Both branches fill the same views with the receive or cash-in variant of each string.
        // The second and third bodies go through AppUtils.styleHelpText with the grayish_brown
        // color instead of a plain setText.
        if (isReceive) {
            headerReceive.setText(R.string.western_union_receive_help_header_receive);

            countryHeader.setText(R.string.western_union_receive_help_country_receive);
            help1Header.setText(R.string.western_union_receive_help_1_header_receive);
            help2Header.setText(R.string.western_union_receive_help_2_header_receive);
            help3Header.setText(R.string.western_union_receive_help_3_header_receive);

            help1Body.setText(R.string.western_union_receive_help_1_body_receive);
            AppUtils.styleHelpText(help2Body, R.string.western_union_receive_help_2_body_receive, null, R.color.grayish_brown, true);
            AppUtils.styleHelpText(help3Body, R.string.western_union_receive_help_3_body_receive, null, R.color.grayish_brown, true);
        } else {
            headerReceive.setText(R.string.western_union_receive_help_header_cashin);

            countryHeader.setText(R.string.western_union_receive_help_country_cashin);
            help1Header.setText(R.string.western_union_receive_help_1_header_cashin);
            help2Header.setText(R.string.western_union_receive_help_2_header_cashin);
            help3Header.setText(R.string.western_union_receive_help_3_header_cashin);

            help1Body.setText(R.string.western_union_receive_help_1_body_cashin);
            AppUtils.styleHelpText(help2Body, R.string.western_union_receive_help_2_body_cashin, null, R.color.grayish_brown, true);
            AppUtils.styleHelpText(help3Body, R.string.western_union_receive_help_3_body_cashin, null, R.color.grayish_brown, true);
        }


        // Logs the watch-video action, then opens a fixed external URL through AppUtils.openUrl.
        watchVideoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics tracker = Analytics.with(TorbeTiaHelpActivity.this);
                Properties params = new Properties();
                // Each listener works out the version label when it is clicked, from the isReceive
                // field set in onCreate.
                String version = "Receive";
                if (!isReceive)
                    version = "Cash In";
                params.put("version", version);
                params.put("action", "Watch Video");
                tracker.track("Western Union Instructions", params, null);
                AppUtils.openUrl(TorbeTiaHelpActivity.this, "http://shortlink.example/western-union-video");
            }
        });

        // Logs the claim action, then opens the claim screen through openReceive.
        receiveFundsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics tracker = Analytics.with(TorbeTiaHelpActivity.this);
                Properties params = new Properties();
                String version = "Receive";
                if (!isReceive)
                    version = "Cash In";
                params.put("version", version);
                params.put("action", "Claim MTCN");
                tracker.track("Western Union Instructions", params, null);

                openReceive();
            }
        });

        branchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics tracker = Analytics.with(TorbeTiaHelpActivity.this);
                Properties params = new Properties();
                String version = "Receive";
                if (!isReceive)
                    version = "Cash In";
                params.put("version", version);
                params.put("action", "Find Branch");
                tracker.track("Western Union Instructions", params, null);
                // 0 is the "EXTRA_TYPE" value that TorbeTiaCountriesActivity treats as the branch
                // listing.
                openCountries(0, transferType);
            }
        });

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics tracker = Analytics.with(TorbeTiaHelpActivity.this);
                Properties params = new Properties();
                String version = "Receive";
                if (!isReceive)
                    version = "Cash In";
                params.put("version", version);
                params.put("action", "Online Transfer");
                tracker.track("Western Union Instructions", params, null);
                // 1 makes TorbeTiaCountriesActivity show the online-transfer titles and URLs.
                openCountries(1, transferType);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the session pin from the AppSession singleton, and transferType under "extra_type",
     * which TorbeTiaReceiveActivity reads to pick its title and fragment arguments.
     */
    public final void openReceive() {
        Intent instructionsIntent = new Intent(this, TorbeTiaReceiveActivity.class);
        instructionsIntent.putExtra("pin", AppSession.getInstance().pin);
        instructionsIntent.putExtra("extra_type", transferType);
        startActivity(instructionsIntent);
    }

    /**
     * countryType goes under the uppercase key and receiveType under the lowercase one, matching
     * what TorbeTiaCountriesActivity reads. Swapping the keys would swap the branch/online choice
     * with the receive/cash-in mode.
     */
    public final void openCountries(int countryType, int receiveType) {
        Intent instructionsIntent = new Intent(this, TorbeTiaCountriesActivity.class);
        instructionsIntent.putExtra("pin", AppSession.getInstance().pin);
        instructionsIntent.putExtra("EXTRA_TYPE", countryType);
        instructionsIntent.putExtra("extra_type", receiveType);
        startActivity(instructionsIntent);
    }


}
