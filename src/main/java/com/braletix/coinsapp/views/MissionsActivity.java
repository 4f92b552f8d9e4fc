/*
 * Lists reward promotions fetched through an AsideListLoader into a RecyclerView and routes a
 * tapped promotion to a referral or details screen. initListeners builds the loader, and onCreate
 * sets the title and list, then starts loadPromos. loadPromos shows a progress dialog and
 * subscribes, doing the work on the IO scheduler and delivering on the main thread. The result
 * either installs a fresh PromotionAdapter or opens a retry dialog. The activity acts as the
 * adapter's selection listener, and onDestroy disposes the loader.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.model.options.OptionSet;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.base.MessageActivity;
import app.mission.api.AsidesApi;
import app.auth.tasks.AsideListLoader;
import app.aside.AsideMapper;
import app.feed.PromotionAdapter;
import app.ui.handlers.FontSpan;

import java.util.LinkedList;
import java.util.List;

public class MissionsActivity extends MessageActivity implements
        PromotionAdapter.PromotionSelectListener {

    /**
     * Kept as a field so the dialog's own button listeners can close it. It is assigned in
     * showLoadError before show is called.
     */
    public AlertDialog errorDialog;

    public RecyclerView promosList;

    public ProgressDialog progressDialog;
    public AsideListLoader promoPresenter;

    public PromotionAdapter adapter;

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        AsidesApi asidesApi = getAppInstance().getClientFactory().getSupportService();
        app.mapper.AsideMapper clubEntityMapper = new app.mapper.AsideMapper(getResources());

        // loadPromos calls subscribe on this loader, so it must already exist when onCreate
        // reaches loadPromos.
        promoPresenter = new AsideListLoader(asidesApi,
                new AsideMapper(clubEntityMapper), "main_promos");
    }

    public final void loadPromos() {

        // Dismissing any earlier dialog first keeps a single tracked progress dialog, since a
        // retry from the error dialog re-enters this method. The isFinishing check skips the
        // dismiss while the window is closing.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Dialog
        progressDialog = ProgressDialog.show(this, null, "Loading...");

        // The request runs on the IO scheduler and both callbacks run on the main thread, so they
        // can touch views directly.
        promoPresenter.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<OptionSet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<OptionSet>> result) {

                        if (progressDialog != null
                                && !MissionsActivity.this.isFinishing()
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Each success copies the results into a new LinkedList and replaces the
                        // adapter wholesale instead of updating the old one.
                        LinkedList<OptionSet> promoList = new LinkedList<>();
                        promoList.addAll(result.value);

                        adapter = new PromotionAdapter(promoList);
                        promosList.setAdapter(adapter);
                        promosList.setLayoutManager(new LinearLayoutManager(MissionsActivity.this));
                        adapter.notifyDataSetChanged();
                        // The listener is set after the adapter is attached, and taps on rows come
                        // back to onPromotionSelected.
                        adapter.listener = MissionsActivity.this;
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {

                        if (progressDialog != null
                                && !MissionsActivity.this.isFinishing()
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showLoadError();
                    }
                });
    }

    public final void showLoadError() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Try Again closes this dialog and calls loadPromos again, which opens a new
                // progress dialog and subscribes anew.
                errorDialog.cancel();
                loadPromos();
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                errorDialog.dismiss();
                // Cancel leaves the screen entirely rather than showing an empty list.
                MissionsActivity.this.finish();
            }
        });
        alertBuilder.setMessage("An Error occurred while trying to load missions. Please check your internet connection");
        errorDialog = alertBuilder.create();
        errorDialog.show();
    }

    @Override
    public void onPromotionSelected(int position, OptionSet option, View view) {
        // Every tap is tracked first, whichever branch follows, with the option's hint as
        // campaign, a fixed location and the list position.
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
        com.segment.analytics.Properties params = new com.segment.analytics.Properties();
        params.put("campaign", option.hint);
        params.put("location", "promotions screen");
        params.put("index", position);
        tracker.track("Rewards Promo", params, null);

        // The referral check wins over the empty-name check. An option that is not a referral and
        // has a non-empty name opens nothing.
        if(option.containsValue("referrals")) {
            Intent intent = new Intent(this, ReferralActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("promo_image", option.key);
            // The tapped view is animated into the next screen's "photo" shared element.
            ContextCompat.startActivity(this, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "photo").toBundle());
        } else if(TextUtils.isEmpty(option.name)) {
            Intent intent = new Intent(this, PromotionDetailsActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("content", option.defaultValue);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.segment.analytics.Analytics.with(this).screen(null, "MissionsActivity", null, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Earn Rewards");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        // The layout is set after the action bar is configured; findViewById below needs it to be
        // set first.
        setContentView(R.layout.activity_missions);

        promosList = (RecyclerView) findViewById(R.id.recyclerView);
        loadPromos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(promoPresenter != null) {
            // Disposing stops loader callbacks from touching views after the activity is
            // destroyed.
            promoPresenter.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
