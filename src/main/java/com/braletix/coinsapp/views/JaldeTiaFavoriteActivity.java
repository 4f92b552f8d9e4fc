/*
 * Lets the user name a favorite for the sell order passed in the intent under "sellorder".
 * initListeners builds one CreateFavoriteSellOrderTask, and the save button's click handler, wired
 * in onCreate, fills it with the typed label and the order id. It then runs the task on an IO
 * scheduler and delivers the result on the main thread to a JaldeTiaFavoriteCallback holding this
 * activity. A progress dialog is kept in a field while the request runs, and openFavoriteList
 * moves on to the favorite list with the session pin and the new name, closing this screen.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.account.Order;
import app.mobile.core.account.AppSession;
import app.ui.base.MessageActivity;
import app.ui.handlers.JaldeTiaFavoriteCallback;
import app.ui.handlers.FontSpan;
import app.auth.tasks.CreateFavoriteSellOrderTask;


public class JaldeTiaFavoriteActivity extends MessageActivity {

    public TextView favoriteNameText;

    public Order sellOrder;

    /**
     * Created once in initListeners and reused on every save tap, so it must exist before the
     * button is pressed.
     */
    public CreateFavoriteSellOrderTask createFavoriteTask;

    public Button saveFavoriteButton;

    public ProgressDialog progressDialog;

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        createFavoriteTask = new CreateFavoriteSellOrderTask(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_load_favorite);

        com.segment.analytics.Analytics.with(this).screen(null, "JaldeTiaFavoriteActivity", null, null);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        String title = "Name Favorite";
        SpannableString s = new SpannableString(title);
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        sellOrder = (Order) getIntent().getSerializableExtra("sellorder");
        favoriteNameText = (TextView) findViewById(R.id.favoriteName);
        saveFavoriteButton = (Button) findViewById(R.id.saveFavorite);
        saveFavoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                com.segment.analytics.Analytics.with(JaldeTiaFavoriteActivity.this).track("Load_User Clicks Save Favorite", null, null);

                String favoriteName = favoriteNameText.getText().toString();

                // Closes a dialog left from an earlier tap before showing a new one, so repeated
                // taps don't stack dialogs; skipped while the activity is finishing.
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(JaldeTiaFavoriteActivity.this, null, "Adding to favorites...");

                // The label is taken exactly as typed, including an empty string; no check happens
                // here.
                createFavoriteTask.label = favoriteName;
                createFavoriteTask.setSellOrderId(sellOrder.orderId);
                // Work runs on the RxJava IO pool and the callback runs on the Android main
                // thread, where it can touch views.
                createFavoriteTask.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new JaldeTiaFavoriteCallback(JaldeTiaFavoriteActivity.this));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Slide in from the left and out to the right, giving a backward transition on up
                // navigation.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * CLEAR_TOP brings an existing FavoriteListActivity forward and drops activities above it;
     * this one then finishes so Back won't return to the naming screen.
     */
    public final void openFavoriteList(String name) {
        Intent i = new Intent(this, FavoriteListActivity.class);
        i.putExtra("pin", AppSession.getInstance().pin);
        i.putExtra("added_favorite", name);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
