/*
 * Shows a gift card merchant's details and loads them through BooleanCheckTask. The merchant
 * arrives as the "giftCard" intent extra and is handed to the task in initListeners. onCreate
 * binds the views and calls loadDetails, which shows a progress dialog and subscribes with a
 * GiftCardDetailsCallback for this activity. showLoadError offers Retry, which loads again, or
 * Cancel, which closes the screen, and showLocationsDialog lists the merchant's locations.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.giftcard.Denomination;
import app.giftcard.GiftCardMerchant;
import app.ui.base.MessageActivity;
import app.ui.handlers.FontSpan;
import app.ui.handlers.GiftCardDetailsCallback;
import app.auth.tasks.BooleanCheckTask;

public class GiftCardDetailsActivity extends MessageActivity {

    /**
     * Merchant read from the intent; its locations fill the locations dialog.
     */
    public GiftCardMerchant giftCard;

    public ViewGroup denominationHolder;
    public TextView aboutMerchantText, writeUpText;

    public Denomination denomination;

    public BooleanCheckTask presenter;

    /**
     * Kept in a field so the Retry and Cancel handlers can close the dialog they belong to.
     */
    public AlertDialog errorDialog;

    public ProgressDialog progressDialog;

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        giftCard = (GiftCardMerchant)getIntent().getSerializableExtra("giftCard");

        presenter = new BooleanCheckTask(this, giftCard);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for request code 1 is passed back to the caller, and this screen closes.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish and play the reverse slide animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_details);
        com.segment.analytics.Analytics.with(this).screen(null, "GiftCardDetailsActivity", null, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Gift Cards");
        s.setSpan(new FontSpan(GiftCardDetailsActivity.this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        denominationHolder = findViewById(R.id.denominationHolder);
        aboutMerchantText = findViewById(R.id.aboutMerchantText);
        writeUpText = findViewById(R.id.writeUpText);

        loadDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }

        return super.onOptionsItemSelected(item);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void loadDetails() {
        // Close an earlier progress dialog first, so a retry does not leave two of them on screen.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(GiftCardDetailsActivity.this, null,
                "Loading...");

        // Relies on presenter having been created in initListeners; subscribe is given the io
        // scheduler, the main-thread scheduler and the callback.
        presenter.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new GiftCardDetailsCallback(GiftCardDetailsActivity.this));
    }

    public final void showLocationsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Participating Locations");

        Object[] locations = giftCard.locations.toArray();
        // With a null click listener, tapping a location does nothing; only Close dismisses the
        // dialog.
        builder.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, locations), null);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    public final void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry starts a new load with its own progress dialog, then closes this error
                // dialog.
                loadDetails();
                errorDialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel gives up and also closes the details screen.
                errorDialog.cancel();
                finish();
            }
        });

        builder.setMessage("An error occurred while loading gift card details.");

        errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * Static wrapper that calls showLocationsDialog on the given activity.
     */
    public static void showLocations(GiftCardDetailsActivity activity) {
        activity.showLocationsDialog();
    }

    /**
     * Static wrapper that runs loadDetails on the given activity, with a fresh progress dialog and
     * subscription.
     */
    public static void reloadDetails(GiftCardDetailsActivity activity) {
        activity.loadDetails();
    }
}
