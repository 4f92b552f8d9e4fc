/*
 * Builds the cash-in method picker: a two-column grid of featured outlets, a sorted list of outlet
 * categories, and two fixed entries for international cash-in and nearby tellers. Loading is a
 * chain of background tasks. The featured-outlet load lays out the grid, records the featured ids
 * and then starts the paged category load, which fills the list and appends the fixed entries.
 * Estimates for the featured outlets are fetched alongside and written into the grid views by
 * outlet id. Taps on an outlet or a category go through a delayed runnable. It checks the stored
 * email and the session's verification level before opening a verification, instructions,
 * outlet-list or amount screen. The shared progress dialog is opened by the first load and closed
 * by whichever step ends the chain.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.outlets.EstimateApi;
import com.braletix.asia.coinslibrary.outlets.FeeInfo;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletEstimate;
import com.braletix.asia.coinslibrary.outlets.OutletManager;
import com.braletix.asia.coinslibrary.outlets.OutletRepository;
import com.braletix.asia.coinslibrary.teller.TellerExchange;
import com.braletix.asia.coinslibrary.teller.TellerManager;
import com.braletix.coinsapp.util.OutletTypeComparator;
import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CashInCategoriesActivity extends AppCompatActivity {
    private LinearLayout cashInContainer;
    private TextView preferredOptionsLabel;
    private TextView additionalOptionsLabel;
    /**
     * Holds whichever load-error dialog was shown last. Its Retry and Cancel handlers close it
     * through this field, so each builder assigns it before calling show.
     */
    AlertDialog errorDialog;
    /**
     * Opened by OutletsLoadTask before it loads. It stays up after a successful featured load and
     * is dismissed by CategoryLoadTask. It is dismissed directly only when the featured load
     * fails.
     */
    private ProgressDialog progressDialog;
    private LinearLayout featuredOutletsContainer;
    /**
     * Ids of the featured outlets, in grid order. CategoryLoadTask reads it to hide single-outlet
     * categories, so it must be filled before that task starts. OutletsLoadTask fills it just
     * before launching it.
     */
    private ArrayList<String> outletIds;
    /**
     * The email or verification prompt that is currently shown. The prompt's own buttons cancel it
     * through this field.
     */
    AlertDialog verifyDialog;
    /**
     * Read by the teller option's runnable to choose between the teller path (0) and the ATM path
     * (1).
     */
    int selectedType;

    /**
     * Grid item views in featured order. EstimatesTask scans this list to push estimates into
     * matching views. It is null until the grid is built, which is why that task checks it.
     */
    private LinkedList<OutletItemView> outletViews;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_categories);
        Analytics.with(this).track("CashInCategoriesActivity");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final SpannableString actionBarString = new SpannableString("Choose Cash In Method");
        // The font span covers the whole title, from index 0 to its length, so the entire action
        // bar text uses the light font.
        actionBarString.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, actionBarString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(actionBarString);

        cashInContainer = (LinearLayout) findViewById(R.id.cashInContainer);
        featuredOutletsContainer = (LinearLayout) findViewById(R.id.featuredOutletsContainer);

        preferredOptionsLabel = (TextView) findViewById(R.id.preferred_options_label);
        additionalOptionsLabel = (TextView) findViewById(R.id.additional_options_label);

        final int sdk = Build.VERSION.SDK_INT;
        // From API 11 the task runs on the thread-pool executor, because plain execute on those
        // versions queues tasks serially. Older versions fall back to execute, which already runs
        // in parallel there.
        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            new OutletsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else {
            new OutletsLoadTask().execute();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The up arrow closes this screen with the same slide-out animation as the back button
            // and reports the item as handled.
            case android.R.id.home:
                handled = true;
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applying the transition right after finishing makes the screen slide out to the right
        // instead of using the default exit animation.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used only for the amount screen and the outlet-list screen. An OK
        // result from either closes this screen with OK as well, passing the result up the chain.
        // Other codes, such as 0 for verification, maps and order screens, and any canceled result
        // leave this screen open.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    finish();
                }
                break;
        }
    }

    /**
     * The lifecycle overrides below only delegate to the superclass. No load is tied to them, so
     * the tasks started in onCreate are not rerun on start or resume.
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

    /**
     * Each instance is built either from a category name or from a featured Outlet; the other
     * field stays null. run checks the category first and the outlet second.
     */
    final class OutletClickRunnable implements Runnable {
        private String outletType;
        private Outlet outlet;

        public OutletClickRunnable(String outletType) {
            this.outletType = outletType;
        }

        public OutletClickRunnable(Outlet outlet) {
            this.outlet = outlet;
        }

        @Override
        public final void run() {
            // A category holding exactly one outlet is handled as if that outlet had been tapped
            // directly. For example, a category listing one outlet goes through the email, level
            // and instructions checks below. A category with three outlets opens
            // CashInOutletsActivity instead, with the category name so that screen can show its
            // outlets.
            if (!TextUtils.isEmpty(outletType)) {
                // The category name comes from the clicked row's tag. That tag was set from a key
                // of this same map in CategoryLoadTask.
                if (OutletRepository.outletsByType.get(outletType).size() == 1) {

                    final Outlet e = OutletRepository.outletsByType.get(outletType).getFirst();

                    // Show dialog if email is required but not set for the user yet
                    if (e.isEmailRequired
                            && (AppSession.getInstance().getStoredEmail(CashInCategoriesActivity.this) == null ||
                            AppSession.getInstance().getStoredEmail(CashInCategoriesActivity.this).equalsIgnoreCase("null") ||
                            AppSession.getInstance().getStoredEmail(CashInCategoriesActivity.this).trim().isEmpty())) {
                        // The stored email counts as missing when it is null, the literal text
                        // "null" (in any case) or whitespace only. For example, "  " trims to
                        // empty and brings up this prompt.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CashInCategoriesActivity.this);
                        builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                // The email screen is started with request code 0, which
                                // onActivityResult ignores. This screen therefore stays open when
                                // the user returns from it.
                                verifyDialog.cancel();
                                Intent intent = new Intent(CashInCategoriesActivity.this, VerifyEmailActivity.class);
                                intent.putExtra("pin", AppSession.getInstance().pin);
                                startActivityForResult(intent, 0);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                verifyDialog.cancel();
                            }
                        });

                        builder.setMessage(getResources().getString(R.string.email_verification_requred));
                        verifyDialog = builder.create();
                        verifyDialog.show();
                    } else if (e.verificationLevel > AppSession.getInstance().verificationLevel) {
                        if (e.verificationLevel > 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CashInCategoriesActivity.this);
                            builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    verifyDialog.cancel();
                                    Intent intent = new Intent(CashInCategoriesActivity.this, VerificationActivity.class);
                                    intent.putExtra("pin", AppSession.getInstance().pin);
                                    startActivityForResult(intent, 0);
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    verifyDialog.cancel();
                                }
                            });

                            builder.setMessage(getResources().getString(R.string.verification_required));
                            verifyDialog = builder.create();
                            verifyDialog.show();
                        }
                    } else {

                        // Outlets whose countryCode is "instructions_only" and that have a
                        // regionCode open a static instructions screen. The regionCode is passed
                        // as the "content" extra and the outlet name as the title. It is started
                        // without a request code, so no result returns here.
                        if (e != null && e.countryCode != null && e.countryCode.equals("instructions_only") && !TextUtils.isEmpty(e.regionCode)) {
                            final Intent intent = new Intent(CashInCategoriesActivity.this, InstructionsOnlyCashinActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            intent.putExtra("content", e.regionCode);
                            intent.putExtra("title", e.name);
                            startActivity(intent);
                        } else {
                            // The amount screen receives the model stored in OutletManager.models
                            // under the outlet id, not the Outlet itself. It also receives the
                            // preselectBTCCurrency flag this screen was opened with, defaulting to
                            // false. Request code 1 lets a successful cash-in close this screen
                            // too.
                            final Intent intent = new Intent(CashInCategoriesActivity.this, CashInAmountActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            intent.putExtra("outlet", OutletManager.models.get(e.id));
                            intent.putExtra("preselectBTCCurrency", getIntent().getBooleanExtra("preselectBTCCurrency", false));
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        }
                    }
                } else {
                    final Intent intent = new Intent(CashInCategoriesActivity.this, CashInOutletsActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    intent.putExtra("outletType", outletType);
                    intent.putExtra("preselectBTCCurrency", getIntent().getBooleanExtra("preselectBTCCurrency", false));
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            } else if (outlet != null) {
                // Show dialog if email is required but not set for the user yet
                if (outlet.isEmailRequired
                        && (AppSession.getInstance().getStoredEmail(CashInCategoriesActivity.this) == null ||
                        AppSession.getInstance().getStoredEmail(CashInCategoriesActivity.this).equalsIgnoreCase("null") ||
                        AppSession.getInstance().getStoredEmail(CashInCategoriesActivity.this).trim().isEmpty())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CashInCategoriesActivity.this);
                    builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            verifyDialog.cancel();
                            Intent intent = new Intent(CashInCategoriesActivity.this, VerifyEmailActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(intent, 0);
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            verifyDialog.cancel();
                        }
                    });

                    builder.setMessage(getResources().getString(R.string.email_verification_requred));
                    verifyDialog = builder.create();
                    verifyDialog.show();
                } else if (outlet.verificationLevel > AppSession.getInstance().verificationLevel) {
                    if (outlet.verificationLevel > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CashInCategoriesActivity.this);
                        builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                verifyDialog.cancel();
                                Intent intent = new Intent(CashInCategoriesActivity.this, VerificationActivity.class);
                                intent.putExtra("pin", AppSession.getInstance().pin);
                                startActivityForResult(intent, 0);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                verifyDialog.cancel();
                            }
                        });

                        builder.setMessage(getResources().getString(R.string.verification_required));
                        verifyDialog = builder.create();
                        verifyDialog.show();
                    }
                } else {

                    if (outlet != null && outlet.countryCode != null && outlet.countryCode.equals("instructions_only") && !TextUtils.isEmpty(outlet.regionCode)) {
                        final Intent intent = new Intent(CashInCategoriesActivity.this, InstructionsOnlyCashinActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("content", outlet.regionCode);
                        intent.putExtra("title", outlet.name);
                        startActivity(intent);
                    } else {
                        // As in the category branch, request code 1 ties the amount screen's OK
                        // result to closing this screen.
                        final Intent intent = new Intent(CashInCategoriesActivity.this, CashInAmountActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("outlet", OutletManager.models.get(outlet.id));
                        intent.putExtra("preselectBTCCurrency", getIntent().getBooleanExtra("preselectBTCCurrency", false));
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                }
            }
        }
    }

    /**
     * Keeps its own progressDialog field, which shadows the activity's, so this check never
     * dismisses or replaces the shared load dialog.
     */
    final class ExistingOrderCheckTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected final void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    CashInCategoriesActivity.this,
                    null,
                    "Checking for existing orders..."
            );
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // The Boolean reports whether the check itself succeeded. Whether an order exists is
            // read afterwards from currentExchange.
            final Boolean result = TellerManager.getInstance().checkExistingOrder();
            return result;
        }

        @Override
        protected final void onPostExecute(final Object data) {
            final Boolean results = (Boolean) data;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (results) {
                if (TellerManager.getInstance().currentExchange != null) {
                    final TellerExchange e = TellerManager.getInstance().currentExchange;
                    // A released exchange whose timezone is null or the literal "null" opens the
                    // rating screen, with role 0. For example, status "released" with timezone
                    // "null" goes to rating. Any other exchange, such as one still in progress,
                    // opens its detail screen.
                    if (e.status.equals("released")
                            && (e.timezone == null || e.timezone.trim().equals("null"))) {

                        final Intent intent = new Intent(CashInCategoriesActivity.this, RateTransactionActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("exchange", e);
                        intent.putExtra("role", 0);
                        startActivityForResult(intent, 0);
                    } else {
                        final Intent intent = new Intent(CashInCategoriesActivity.this, CustomerOrderDetailActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("exchange", TellerManager.getInstance().currentExchange);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    // A successful check with no current exchange sends the user to the teller map
                    // to start a new order.
                    final Intent intent = new Intent(CashInCategoriesActivity.this, AgentMapActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    startActivityForResult(intent, 0);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(CashInCategoriesActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        final int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                            // A new task is created for each retry because an AsyncTask instance
                            // can only be executed once.
                            new ExistingOrderCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                        } else {
                            new ExistingOrderCheckTask().execute();
                        }
                        errorDialog.cancel();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        errorDialog.cancel();
                        finish();
                    }
                });

                builder.setMessage("An error occurred while checking for existing orders.");
                errorDialog = builder.create();
                errorDialog.show();
            }
        }
    }

    /**
     * Receives one comma-joined string of featured outlet ids and fetches estimates for all of
     * them in one call.
     */
    final class EstimatesTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object[] params) {
            // The cast holds because the caller passes a String[] as the varargs array itself.
            // Only its first element, the joined id list, is used.
            final String[] ids = (String[]) params;
            LinkedList<OutletEstimate> estimates = null;
            if (ids.length > 0) {
                estimates = EstimateApi.fetchEstimates(ids[0]);
            }
            return estimates;
        }

        @Override
        protected final void onPostExecute(final Object data) {
            final LinkedList<OutletEstimate> estimates = (LinkedList<OutletEstimate>) data;

            // Results are dropped when the activity is already finishing or the fetch returned
            // null, so no finished screen's views are touched.
            if (CashInCategoriesActivity.this != null && !CashInCategoriesActivity.this.isFinishing()
                    && estimates != null) {
                for (final OutletEstimate estimate : estimates) {
                    final String id = estimate.outletId;

                    // Each estimate is matched against every grid view by outlet id. An estimate
                    // with an empty id, or with an id not in the grid, changes nothing.
                    if (!TextUtils.isEmpty(id) && outletViews != null) {
                        for (final OutletItemView view : outletViews) {
                            if (view.getOutletId().equals(id)) {
                                view.setEstimate(estimate.estimate);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads every category page for "PH" into OutletRepository, then builds one row per category
     * and appends the international and teller entries.
     */
    final class CategoryLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object[] params) {
            Boolean result = true;
            int page = 1; // first page

            // Pages are loaded while the repository reports a next page and the last load
            // succeeded. For example, if page 1 sets nextPage to 2 and page 2 sets it to 0, the
            // loop ends with true. If page 2 fails, it ends with false and the error dialog is
            // shown.
            while (page != 0 && result) {
                final Context context = getApplicationContext();
                AppSession.getInstance();
                result = OutletRepository.loadOutletPage(
                        context,
                        "PH",
                        page
                );
                page = OutletRepository.nextPage;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(final Object data) {
            final Boolean result = (Boolean) data;
            // This dismisses the dialog OutletsLoadTask opened, whether or not the category load
            // succeeded.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                final HashMap<String, LinkedList<Outlet>> outletsByType = OutletRepository.outletsByType;

                final Set<String> outletsKey = outletsByType.keySet();
                final List<String> sortedKeys = new ArrayList<String>(outletsKey);
                // Rows are added in OutletTypeComparator order. The additional-options heading is
                // shown only when the categories loaded.
                Collections.sort(sortedKeys, new OutletTypeComparator());
                additionalOptionsLabel.setVisibility(View.VISIBLE);

                for (final String type : sortedKeys) {
                    // The first matching test picks the icon, so order matters. "contains" is
                    // case-sensitive. For example, "Over-The-Counter Banking" gets the bank icon,
                    // a name containing both "ATM" and "store" gets the ATM icon, and "Convenience
                    // Store" with a capital S keeps the default icon.
                    int iconRes = R.drawable.icon_cashin_default;
                    if (type.equalsIgnoreCase("Cash Deposit")) {
                        iconRes = R.drawable.icon_bank;
                    } else if (type.contains("GCash")) {
                        iconRes = R.drawable.icon_cashin_cashcard;
                     } else if (type.contains("ATM")) {
                        iconRes = R.drawable.icon_cashin_atmmachine;
                    } else if (type.contains("Online bank") || type.contains("Online Bank Transfer")) {
                        iconRes = R.drawable.icon_online_banking;
                    } else if (type.contains("Over-The-Counter Banking")) {
                        iconRes = R.drawable.icon_bank;
                    } else if (type.contains("Remittance Center")) {
                        iconRes = R.drawable.icon_remittance_center;
                    } else if (type.contains("store")) {
                        iconRes = R.drawable.icon_store;
                    } else if (type.equalsIgnoreCase("Prepaid load")) {
                        iconRes = R.drawable.icon_mobile_money;
                    }

                    boolean hideDuplicate = false;

                    // Sometimes outlets belonging to another category are added in other categories.
                    // Hide the category if its only outlet is already in the featured list
                    final LinkedList<Outlet> similarOutlets = outletsByType.get(type);
                    // For example, a category whose single outlet id is also in outletIds gets no
                    // row, because that outlet is already tappable in the featured grid.
                    // Categories with two or more outlets are always shown.
                    if (similarOutlets != null && similarOutlets.size() == 1 && outletIds.contains(similarOutlets.get(0).id)) {
                        hideDuplicate = true;
                    }

                    if (!hideDuplicate) {
                        FeeInfo feeInfo = OutletRepository.feeInfoByType.get(type);
                        String fees = "";
                        String timing = "";
                        // Empty text and the literal "null" are treated as missing. For example,
                        // fees "10" becomes "Fees: 10", while "null" leaves the fee line blank.
                        if (feeInfo.fees != null && !feeInfo.fees.equals("") && !feeInfo.fees.equals("null")) {
                            fees = "Fees: " + feeInfo.fees;
                        }
                        if (feeInfo.timing != null && !feeInfo.timing.equals("") && !feeInfo.timing.equals("null")) {
                            timing = feeInfo.timing;
                        }

                        // Remittance categories always show this fixed timing text, replacing any
                        // timing from the fee info.
                        if (type.contains("Remittance Center")) {
                            timing = "Timing varies based on outlet";
                        }

                        final CashInOptionView optionView = new CashInOptionView(
                                CashInCategoriesActivity.this,
                                iconRes,
                                type,
                                fees,
                                timing
                        );
                        // The click listener below rebuilds the runnable from the clicked view's
                        // tag, read as the category name.
                        optionView.setOptionKey(type);
                        cashInContainer.addView(optionView.view);

                        optionView.setOnOptionClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View v) {
                                Analytics.with(CashInCategoriesActivity.this).track("CashIn click " + (String) v.getTag(), null);
                                final OutletClickRunnable runnable = new OutletClickRunnable((String) v.getTag());
                                // The Handler is created in a click callback, so it is bound to
                                // the main thread. The runnable runs there 100 ms later.
                                final Handler handler = new Handler();
                                handler.postDelayed(runnable, 100);
                            }
                        });
                    }

                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(CashInCategoriesActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // The international and teller options added after this failed load are
                        // removed, because the new load adds them again.
                        cashInContainer.removeViews(cashInContainer.getChildCount() - 2, 2);
                        final int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                            new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                        } else {
                            new CategoryLoadTask().execute();
                        }
                        errorDialog.cancel();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        errorDialog.cancel();
                        finish();
                    }
                });

                builder.setMessage("An error occurred while loading available cash-in options.");
                errorDialog = builder.create();
                errorDialog.show();
            }

            // These two entries are added after both the success and the failure branch, so they
            // are always the last two children of the container. The Retry handler above depends
            // on that when it removes the final two views.
            final CashInOptionView worldOption = new CashInOptionView(
                    CashInCategoriesActivity.this,
                    R.drawable.icon_cashin_world,
                    "Cash in outside of the Philippines",
                    null,
                    null
            );
            worldOption.setOnOptionClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    Analytics.with(CashInCategoriesActivity.this).track("CashIn click International Outlets", null);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {

                            // The international options screen uses request code 0, so its result
                            // never closes this screen.
                            Intent intent = new Intent(CashInCategoriesActivity.this, CashInOptionsActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(intent, 0);
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        }
                    }, 100);

                }
            });
            cashInContainer.addView(worldOption.view);

            final CashInOptionView tellerOption = new CashInOptionView(
                    CashInCategoriesActivity.this,
                    R.drawable.icon_cashin_teller,
                    "Find tellers nearby",
                    null,
                    null
            );
            tellerOption.setOnOptionClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    Analytics.with(CashInCategoriesActivity.this).track("CashIn click Tellers", null);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // The type is set to 0 just before the check, so this option always
                            // follows the teller path.
                            selectedType = 0;

                            if (ContextCompat.checkSelfPermission(CashInCategoriesActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                if (selectedType == 0) { // Tellers
                                    // Users above verification level 1 with a non-empty user id
                                    // are first checked for an existing order, which decides
                                    // between rating, order detail and the map. Everyone else goes
                                    // straight to the teller map.
                                    if (AppSession.getInstance().verificationLevel > 1 &&
                                            !AppSession.getInstance().getUserId(CashInCategoriesActivity.this).equals("")) {
                                        ExistingOrderCheckTask orderCheck = new ExistingOrderCheckTask();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            orderCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                                        } else {
                                            orderCheck.execute();
                                        }
                                    } else {
                                        final Intent intent = new Intent(CashInCategoriesActivity.this, AgentMapActivity.class);
                                        intent.putExtra("pin", AppSession.getInstance().pin);
                                        startActivityForResult(intent, 0);
                                    }
                                } else if (selectedType == 1){ // ATM
                                    final Intent intent = new Intent(CashInCategoriesActivity.this, AtmMapActivity.class);
                                    intent.putExtra("pin", AppSession.getInstance().pin);
                                    startActivityForResult(intent, 0);
                                }
                            } else {
                                // Without location permission, a short explanation is shown first
                                // when the system says a rationale is due. The permission is then
                                // requested in both cases, with request code 1.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(CashInCategoriesActivity.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    MessageBar.make(
                                            CashInCategoriesActivity.this,
                                            getString(R.string.permission_location),
                                            MessageBar.LENGTH_LONG
                                    ).show();
                                    ActivityCompat.requestPermissions(CashInCategoriesActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                } else {
                                    ActivityCompat.requestPermissions(CashInCategoriesActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            }
                        }
                    }, 100);
                }
            });
            cashInContainer.addView(tellerOption.view);
        }
    }

    /**
     * Starts the load chain: featured outlets first, then the grid, estimates and category load on
     * success.
     */
    final class OutletsLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object[] params) {
            final Context context = getApplicationContext();
            AppSession.getInstance();
            // This loads the featured outlets for "PH". The returned Boolean decides whether the
            // grid is built and the category load starts. On false, an error with Retry is shown.
            return OutletRepository.loadOutlets(
                    context,
                    "PH"
            );
        }

        @Override
        protected final void onPreExecute() {
            // The dialog is stored in the activity field rather than locally, so that
            // CategoryLoadTask can dismiss it once the chain ends.
            progressDialog = ProgressDialog.show(
                    CashInCategoriesActivity.this,
                    null,
                    "Getting your cash in options ready..."
            );
        }

        @Override
        protected final void onPostExecute(final Object data) {
            final Boolean result = (Boolean) data;
            // On success the progress dialog is deliberately left open, because the category load
            // still has to run.
            if (result) {

                preferredOptionsLabel.setVisibility(View.VISIBLE);

                final LinkedList<Outlet> outlets = OutletRepository.outlets;

                // Zero width with weight 1 splits each row evenly, so two items share the width
                // equally.
                LinearLayout.LayoutParams childParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);


                int childCount = 0;

                LinearLayout childContainer = null;

                outletViews = new LinkedList<OutletItemView>();

                // childCount cycles 0, 1, 2 and resets to 0, starting a new row each time it is 0.
                // For example, 5 outlets give rows [1,2], [3,4] and [5]. Four outlets give exactly
                // two full rows, and no outlets give no rows.
                for (int i=0; i < outlets.size(); i++) {

                    if (childCount == 2) {
                        childCount = 0;
                    }

                    final Outlet outlet = outlets.get(i);
                    final OutletItemView outletView = new OutletItemView(CashInCategoriesActivity.this, OutletItemView.TYPE_CASH_IN);
                    outletView.setOutlet(outlet);
                    // The outlet is captured per item, so each view's click tracks and opens its
                    // own outlet.
                    outletView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            Analytics.with(CashInCategoriesActivity.this).track("CashIn click " + outlet.name, null);
                            final OutletClickRunnable runnable = new OutletClickRunnable(outlet);
                            final Handler handler = new Handler();
                            handler.postDelayed(runnable, 100);
                        }
                    });
                    outletViews.add(outletView);

                    if (childCount == 0) {
                        childContainer=new LinearLayout(CashInCategoriesActivity.this);
                        childContainer.setDividerDrawable(ContextCompat.getDrawable(CashInCategoriesActivity.this, R.drawable.spacer_small));
                        childContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        childContainer.setOrientation(LinearLayout.HORIZONTAL);
                        featuredOutletsContainer.addView(childContainer);
                    }

                    childContainer.addView(outletView, childParams);
                    childCount += 1;
                }

                // A trailing row with one item gets an empty weighted view. The lone outlet then
                // takes half the width, matching the rows above, instead of stretching across.
                if (childCount == 1 && childContainer != null) {
                    childContainer.addView(new View(CashInCategoriesActivity.this), childParams);
                }

                final StringBuilder stringBuilder = new StringBuilder();
                // Ids are joined with commas and the trailing comma is dropped. For example, ids
                // a, b and c give "a,b,". That is cut to "a,b,c".
                for (int i = 0; i < outlets.size(); i++) {
                    stringBuilder.append(outlets.get(i).id).append(",");
                }
                String ids = "";
                if(stringBuilder.length() > 0) {
                    ids = stringBuilder.substring(0, stringBuilder.length() - 1);
                }

                // Uses plain execute, unlike the loads, so on API 11 and later the estimate fetch
                // runs on the serial executor.
                new EstimatesTask().execute(new String[]{ids});

                // This list must be complete before CategoryLoadTask starts, because that task
                // checks it when deciding whether to hide duplicate categories.
                outletIds = new ArrayList<String>();

                for (int i=0; i < outlets.size(); i++) {
                    final Outlet outlet = outlets.get(i);
                    outletIds.add(outlet.id);
                }

                final int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                    new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                } else {
                    new CategoryLoadTask().execute();
                }

            } else {
                // No category load follows a failure, so the dialog has to be closed here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CashInCategoriesActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        final int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                            // Retry reruns the whole chain from the featured load. Nothing was
                            // added to the grid on failure, so it starts from an empty container.
                            new OutletsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                        } else {
                            new OutletsLoadTask().execute();
                        }
                        errorDialog.cancel();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        errorDialog.cancel();
                        finish();
                    }
                });

                builder.setMessage("An error occurred while loading available cash-in options.");
                errorDialog = builder.create();
                errorDialog.show();
            }
        }
    }
}
