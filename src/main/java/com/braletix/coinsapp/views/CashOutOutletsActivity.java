/*
 * Lists the cash-out outlets for one category and sends a tapped outlet either to a verification
 * step or to the amount screen. onCreate reads the "mode" and "outletType" extras and picks the
 * outlet list from one of three sources. It then sets an item-click handler that checks the email,
 * the account level and the outlet's own level, in that order. Only when all checks pass does it
 * start CashOutAmountActivity with request code 1. An OK result from that screen is passed back to
 * this activity's caller and closes it.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.DefaultOutlets;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletManager;
import com.braletix.asia.coinslibrary.outlets.SellUiViewLoader;
import com.braletix.asia.coinslibrary.utils.RegionHelper;
import app.ui.BaseActivity;
import com.braletix.coinsapp.adapters.OutletAdapter;
import app.limits.dialog.UpgradeLimitsDialog;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class CashOutOutletsActivity extends BaseActivity {
    private OutletAdapter outletAdapter;
    /**
     * Mode value for game credits: it hides the outlet heading, sets the action bar title to "Game
     * Credits" and skips the level-1 upgrade prompt. Because it is public static and not final,
     * other code can read or change it.
     */
    public static int pelbeTecMode = 4;
    /**
     * Read from the intent and 0 when absent; 1 switches to the send title. It is passed on
     * unchanged to CashOutAmountActivity.
     */
    private int mode;
    /**
     * Holds the most recently created verification dialog so the button listeners can cancel it;
     * the email prompt and the level prompt both reuse this one field.
     */
    AlertDialog verificationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out_oulets);

        Analytics.with(this).track("CashOutOutletsActivity");

        mode = getIntent().getIntExtra("mode", 0);

        String title = getResources().getString(R.string.cashout_options_title);
        if (mode == 1) {
            title = getResources().getString(R.string.cashout_options_title_send);
        } else if (mode == pelbeTecMode) {
             // hide the title in game credits mode
            TextView chooseOutletTitle = (TextView) findViewById(R.id.chooseOutletTitle);
            chooseOutletTitle.setVisibility(View.GONE);
            title = "Game Credits";
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // set font in action bar title
        final SpannableString s =
                new SpannableString(title);
        // The font span runs from 0 to the title's length, so every character of the title uses
        // Roboto-Light.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // list of the cash out solutions we support
        ListView outletList = (ListView) findViewById(R.id.outletList);
        // The caller must supply outletType, because equals is called on it directly. Two reserved
        // names select the built-in DefaultOutlets list or a SellUiViewLoader serialized into the
        // intent; any other value is looked up in OutletManager.outletsByType.
        final String outletType = getIntent().getStringExtra("outletType");
        outletAdapter = new OutletAdapter(this);
        if (outletType.equals("ANDROID_PROFILES_CATEGORY")) {
            outletAdapter.outlets = DefaultOutlets.outlets;
        } else if (outletType.equals("CUSTOM_CATEGORY")) {
            SellUiViewLoader sellUiViewLoader = (SellUiViewLoader) getIntent().getSerializableExtra("sellUiViewLoader");
            outletAdapter.outlets = sellUiViewLoader.outlets;
        } else {
            outletAdapter.outlets = OutletManager.outletsByType.get(outletType);
        }
        outletList.setAdapter(outletAdapter);

        outletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Outlet outlet = outletAdapter.getItem(position);

                // An email counts as missing when it is null, the text "null" in any letter case,
                // or only whitespace; the stored email is fetched again for each test. This check
                // runs first, so an outlet that needs an email prompts for one before any level
                // check.
                if (outlet.isEmailRequired && (AppSession.getInstance().getStoredEmail(CashOutOutletsActivity.this) == null || AppSession.getInstance().getStoredEmail(CashOutOutletsActivity.this).equalsIgnoreCase("null") || AppSession.getInstance().getStoredEmail(CashOutOutletsActivity.this).trim().isEmpty())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CashOutOutletsActivity.this);
                    builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancels through the field, which at this point holds the dialog
                            // built just below.
                            verificationDialog.cancel();
                            Intent intent = new Intent(CashOutOutletsActivity.this, VerifyEmailActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            // Request code 0 has no case in onActivityResult, so coming back from
                            // verification leaves this list open for another tap.
                            startActivityForResult(intent, 0);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verificationDialog.cancel();
                        }
                    });
                    builder.setMessage(getResources().getString(R.string.email_verification_requred));
                    verificationDialog = builder.create();
                    verificationDialog.show();
                } else if (AppSession.getInstance().getVerificationLevel(CashOutOutletsActivity.this) == 1 && mode != pelbeTecMode) {
                    UpgradeLimitsDialog upgradeLimitsFragment = UpgradeLimitsDialog.newInstanceDefault();
                    getSupportFragmentManager().beginTransaction().add(upgradeLimitsFragment, "upgrade-limits-fragment").commitAllowingStateLoss();
                } else if (outlet.verificationLevel > AppSession.getInstance().getVerificationLevel(CashOutOutletsActivity.this)) {

                    // prompt the user to verify first
                    String message;
                    // The message follows the outlet's required level, not the user's: a level-2
                    // user tapping a level-3 outlet sees the business verification text. Levels
                    // outside 1 to 3 fall back to a generic message.
                    switch (outlet.verificationLevel) {
                        case 1:
                            message = getString(R.string.id_verification_required);
                            break;
                        case 2:
                            message = getString(R.string.address_verification_required);
                            break;
                        case 3:
                            message = getString(R.string.business_verification_required);
                            break;
                        default:
                            message = "This option requires additional verification";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashOutOutletsActivity.this);
                    builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verificationDialog.cancel();
                            // Unlike the email prompt, this one opens VerificationActivity; it
                            // also uses request code 0, so its result is ignored.
                            Intent intent = new Intent(CashOutOutletsActivity.this, VerificationActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(intent, 0);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verificationDialog.cancel();
                        }
                    });
                    builder.setMessage(message);
                    verificationDialog = builder.create();
                    verificationDialog.show();

                } else {

                    // segment analytics
                    Analytics.with(CashOutOutletsActivity.this).track("Completed Checkout Step", new Properties()
                            .putValue("User ID", AppSession.getInstance().getUserId(CashOutOutletsActivity.this))
                            .putValue("Category", "Cash Withdrawal")
                            .putValue("Label", "Outlet Selected")
                            .putValue("Region", RegionHelper.getInstance().getRegion(CashOutOutletsActivity.this))

                            .putValue("Outlet Type", outlet.iconUrl)
                            .putValue("Outlet ID", outlet.id)

                            .putValue("id", outlet.id) // Product ID
                            .putValue("sku", outlet.id) // Product SKU
                            .putValue("name", outlet.name) // Product Name

                            .putValue("Value", "2")
                            .putValue("Step", "1"));

                    // Sent right after the checkout-step event with the same outlet fields, but
                    // without Label and Step.
                    Analytics.with(CashOutOutletsActivity.this).track("Viewed Product", new Properties()
                            .putValue("User ID", AppSession.getInstance().getUserId(CashOutOutletsActivity.this))
                            .putValue("Category", "Cash Withdrawal")
                            .putValue("Region", RegionHelper.getInstance().getRegion(CashOutOutletsActivity.this))

                            .putValue("Outlet Type", outlet.iconUrl)
                            .putValue("Outlet ID", outlet.id)

                            .putValue("id", outlet.id) // Product ID
                            .putValue("sku", outlet.id) // Product SKU
                            .putValue("name", outlet.name) // Product Name

                            .putValue("Value", "2"));

                    // Passes on the pin, the chosen Outlet and the mode. Request code 1 is the
                    // only code onActivityResult acts on.
                    Intent i = new Intent(CashOutOutletsActivity.this, CashOutAmountActivity.class);
                    i.putExtra("pin", AppSession.getInstance().pin);
                    i.putExtra("outlet", outlet);
                    i.putExtra("mode", mode);
                    startActivityForResult(i, 1);
                    // The slide makes the amount screen enter from the right, matching the reverse
                    // slide used when leaving.
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });

        // segment analytics
        Analytics.with(this).track("Viewed Checkout Step", new Properties()
                .putValue("User ID", AppSession.getInstance().getUserId(this))
                .putValue("Category", "Cash Withdrawal")
                .putValue("Label", "Outlet Listing")
                .putValue("Region", RegionHelper.getInstance().getRegion(this))

                .putValue("Value", "1")
                .putValue("Step", "1"));

        // Sent once per onCreate together with the checkout-step event above, when the list is
        // shown; its Value is "1", against the "2" sent when an outlet is selected.
        Analytics.with(this).track("Viewed Product Category", new Properties()
                .putValue("User ID", AppSession.getInstance().getUserId(this))
                .putValue("Region", RegionHelper.getInstance().getRegion(this))

                .putValue("Value", "1"));
    }

    /**
     * These lifecycle overrides only call the superclass and add no behavior of their own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes this screen rather than rebuilding the parent, and plays
                // a left-to-right slide that mirrors the forward transition.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the reverse slide animation is applied so that leaving
        // mirrors the entry.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Only an OK result from the amount screen reports OK upward and closes this list,
                // so a completed cash-out also closes the outlet list. Any other result returns
                // the user here to choose again.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    finish();
                }
                break;
        }
    }
}
