/*
 * Shows the features a user can still reach without an ID and sends each tap to its destination.
 * Every tile or link first sends the same analytics event, with only the "action" property
 * changing, and then opens a screen or an external page. Screens started from here get the session
 * PIN under "pin", and this activity then finishes so it does not stay on the back stack. The help
 * link is the exception and keeps this screen open. An options menu switches the display language
 * between English and Tagalog.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.PelbeTecListingActivity;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;
import com.braletix.coinsapp.views.JaldeTiaActivity;
import com.braletix.coinsapp.views.MainActivity;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import app.config.AppUtils;
import app.config.LocaleUtils;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class ShortIdVerifNoIdActivity extends BaseActivity {
    public FrameLayout cashInContainer;
    public FrameLayout jaldeTiaContainer;
    public FrameLayout payBillsContainer;
    public FrameLayout pelbeTecContainer;
    public Button howToGetIdButton;
    public TextView backToHomeText;

    public MenuItem englishMenuItem;
    public MenuItem tagalogMenuItem;

    @Override
    public void attachBaseContext(Context base) {
        // The locale is applied to the base context before it is attached, so resources resolved
        // by this activity use the language chosen through the menu.
        base = LocaleUtils.refreshLocale(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The PIN flag is set before super.onCreate so it is already in place while the base
        // class's onCreate runs.
        setPinRequired(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_short_id_verif_no_id);

        showTitle("Available Features");

        // These lookups need the layout set above; each id must exist in
        // activity_short_id_verif_no_id or the listener calls below act on a missing view.
        cashInContainer = findViewById(R.id.cashIn);
        jaldeTiaContainer = findViewById(R.id.jaldeTia);
        payBillsContainer = findViewById(R.id.payBills);
        pelbeTecContainer = findViewById(R.id.pelbeTec);
        howToGetIdButton = findViewById(R.id.howToGetId);
        backToHomeText = findViewById(R.id.backToHome);

        cashInContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.with(ShortIdVerifNoIdActivity.this);
                Properties properties = new Properties();
                properties.put("action", "Cash In");
                analytics.track("Revised ID_User Sees Available Features", properties, null);

                Intent i = new Intent(ShortIdVerifNoIdActivity.this, CashInListingActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                startActivity(i);
                finish();
            }
        });

        jaldeTiaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.with(ShortIdVerifNoIdActivity.this);
                Properties properties = new Properties();
                properties.put("action", "Buy Load");
                analytics.track("Revised ID_User Sees Available Features", properties, null);

                // Buying load is gated behind the selfie prompt: the destination opens only from
                // onConfirm, while onDismiss leaves the user here with nothing launched.
                SelfiePromptDialog.showSelfiePrompt(ShortIdVerifNoIdActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                    @Override
                    public void onConfirm() {
                        Intent i = new Intent(ShortIdVerifNoIdActivity.this, JaldeTiaActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });

        payBillsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.with(ShortIdVerifNoIdActivity.this);
                Properties properties = new Properties();
                properties.put("action", "Pay Bills");
                analytics.track("Revised ID_User Sees Available Features", properties, null);

                Intent i = new Intent(ShortIdVerifNoIdActivity.this, PayBillsActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                startActivity(i);
                finish();
            }
        });

        pelbeTecContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.with(ShortIdVerifNoIdActivity.this);
                Properties properties = new Properties();
                properties.put("action", "Buy Game Credits");
                analytics.track("Revised ID_User Sees Available Features", properties, null);

                Intent i = new Intent(ShortIdVerifNoIdActivity.this, PelbeTecListingActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                // This tile alone passes an outlet type, CUSTOM_CATEGORY, to the listing screen
                // along with the PIN.
                i.putExtra("outletType", "CUSTOM_CATEGORY");
                startActivity(i);
                // The transition override comes right after startActivity so the slide animation
                // applies to this launch.
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                finish();
            }
        });

        howToGetIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.with(ShortIdVerifNoIdActivity.this);
                Properties properties = new Properties();
                properties.put("action", "Learn How to Get ID");
                analytics.track("Revised ID_User Sees Available Features", properties, null);

                // Opens the external help page without calling finish, so the user comes back to
                // this list afterwards.
                AppUtils.openUrl(ShortIdVerifNoIdActivity.this, "https://wallet.example/blog/goverment-id-to-apply-for-philippines/");
            }
        });

        backToHomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = Analytics.with(ShortIdVerifNoIdActivity.this);
                Properties properties = new Properties();
                properties.put("action", "Back to Home");
                analytics.track("Revised ID_User Sees Available Features", properties, null);

                Intent i = new Intent(ShortIdVerifNoIdActivity.this, MainActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                // Clear-top brings an existing MainActivity forward instead of stacking a new one.
                // The signup session flag is cleared before home is launched.
                i.putExtra("from-short-idverif", false);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppSession.getInstance().setSignupSession(false, ShortIdVerifNoIdActivity.this);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        // Both items come from menu_id_verif and are kept in fields along with the menu.
        englishMenuItem = menu.findItem(R.id.action_english);
        tagalogMenuItem = menu.findItem(R.id.action_tagalog);
        // Only the option for switching away from the current language is shown
        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");
        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen without launching anything.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.action_english) {
            // The choice is stored before restartActivity, so the restarted screen, whose
            // attachBaseContext refreshes the locale, picks up the new language.
            LocaleUtils.setLanguage(this, "english");
            restartActivity();
            return true;
        }
        else if (id == R.id.action_tagalog) {
            LocaleUtils.setLanguage(this, "tagalog");
            restartActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
