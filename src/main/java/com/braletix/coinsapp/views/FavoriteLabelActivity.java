/*
 * Lets the user name a favorite transaction passed in the intent and sends the name through one of
 * two tasks. The reminder extras pick the path: the label-only task gets the id and label, while
 * the reminder task also gets the reminder period and timing. Each task does its work on the io
 * scheduler and hands the result to its callback on the main thread. The click handler sets fields
 * on tasks built in initListeners, so those tasks must exist before OK is tapped. A progress
 * dialog covers the request, and onDestroy dismisses it and disposes both tasks.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.model.favorite.Transaction;
import app.ui.base.MessageActivity;
import app.ui.handlers.FavoriteSaveCallback;
import app.ui.handlers.FavoriteSellOrderCallback;
import app.ui.handlers.FontSpan;
import app.auth.tasks.FavoriteSellOrderTask;
import app.auth.tasks.GetFavoriteSellOrderTask;

public class FavoriteLabelActivity extends MessageActivity {

    /**
     * Used only when both reminder extras are present; otherwise labelRequest handles the save.
     */
    public FavoriteSellOrderTask reminderRequest;
    public GetFavoriteSellOrderTask labelRequest;

    public Transaction favoriteSellOrder;
    public ProgressDialog progressDialog;
    public EditText labelInput;

    public String reminderPeriod;
    /**
     * Holds -1 when the intent has no "reminderTiming" extra, and any value of -1 or below counts
     * as no reminder.
     */
    public int reminderTiming;

    @Override
    public void initListeners() {
        // A new task is built for each path, and the click handler writes its request fields
        // before subscribing.
        reminderRequest = new FavoriteSellOrderTask(this);
        labelRequest = new GetFavoriteSellOrderTask(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_label);

        com.segment.analytics.Analytics.with(this).screen(null,"FavoriteLabelActivity",null,null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString title = new SpannableString("Name favorite");
        title.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);

        reminderPeriod = getIntent().getStringExtra("reminderPeriod");
        // For example, an intent with a reminderPeriod but no reminderTiming gives -1 here and
        // takes the label-only path.
        reminderTiming = getIntent().getIntExtra("reminderTiming",-1);
        favoriteSellOrder = (Transaction) getIntent().getSerializableExtra("favoriteSellOrder");

        labelInput = findViewById(R.id.labelText);
        TextView okBtn = findViewById(R.id.okText);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a reminder only the label is saved
                if (reminderPeriod == null || reminderTiming <= -1) {
                    String label = labelInput.getText().toString();

                    // A visible dialog from an earlier tap is closed before a new one is shown, so
                    // only one dialog stays on screen; the isFinishing check skips dismissal on a
                    // closing window.
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    progressDialog = ProgressDialog.show(FavoriteLabelActivity.this, null, "Loading...");

                    labelRequest.sellOrderId = favoriteSellOrder.id;
                    labelRequest.label = label;

                    labelRequest.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new FavoriteSaveCallback(FavoriteLabelActivity.this));

                } else {
                    String label = labelInput.getText().toString();

                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    progressDialog = ProgressDialog.show(FavoriteLabelActivity.this, null, "Loading...");

                    // All four fields are set before subscribe, so the request carries the current
                    // input and the intent's reminder values.
                    reminderRequest.orderId = favoriteSellOrder.id;
                    reminderRequest.reminderPeriod = reminderPeriod;
                    reminderRequest.reminderTiming = reminderTiming;
                    reminderRequest.label = label;

                    reminderRequest.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new FavoriteSellOrderCallback(FavoriteLabelActivity.this));
                }
            }
        });

        // The input starts with the object's status value when there is one, so the user edits the
        // existing name instead of typing it again.
        String name = favoriteSellOrder.status;
        if (name != null) {
            labelInput.setText(name);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog is closed and both tasks are released; each task is null-checked in case
        // initListeners did not run.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (reminderRequest != null) {
            reminderRequest.dispose();
        }

        if (labelRequest != null) {
            labelRequest.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen with a slide-out-right animation.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
