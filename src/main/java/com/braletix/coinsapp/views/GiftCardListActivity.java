/*
 * Shows a grid of gift card merchants and opens the details screen for one of them once the user
 * passes a PIN check. onCreate sets up the action bar and the grid's adapter, then calls
 * loadGiftCards. That method shows a progress dialog and asks the view model for the merchant
 * list, fetching on an IO scheduler and calling back on the main thread. The callback either fills
 * the adapter or offers a retry dialog. viewModel must already be set by initViews when onCreate
 * reaches loadGiftCards, and it is cancelled in onDestroy.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import com.etsy.android.grid.StaggeredGridView;

import app.feed.GiftCardAdapter;
import app.ui.base.MessageActivity;
import app.base.task.ResultCallback;
import app.base.task.Result;
import app.mobile.client.feature.giftcard.data.GiftCardListViewModel;
import app.mobile.client.security.PinDialog;
import app.mobile.client.security.PinHelper;
import app.mobile.core.account.AppSession;
import app.giftcard.GiftCardMerchant;

import java.util.LinkedList;

public class GiftCardListActivity extends MessageActivity {

    /**
     * Created in initViews and cancelled in onDestroy; loadGiftCards dereferences it without a
     * null check.
     */
    public GiftCardListViewModel viewModel;

    public StaggeredGridView giftCardGrid;
    /**
     * Its items list is replaced wholesale on each successful load, and the click listener reads
     * merchants back from it by position.
     */
    public GiftCardAdapter giftCardAdapter;

    /**
     * Kept in a field so the Retry and Cancel lambdas can cancel the dialog they belong to; each
     * showReloadDialog call overwrites it.
     */
    public AlertDialog reloadDialog;
    /**
     * Replaced on every load, with any earlier instance dismissed first, so repeated retries don't
     * stack spinners.
     */
    public ProgressDialog progressDialog;

    @Override
    public void initViews() {
        viewModel = new GiftCardListViewModel(this);
    }


    @Override
    public void initListeners() { }

    public final void loadGiftCards() {
        // Dismiss a spinner still showing from an earlier attempt; this is skipped once the
        // activity is finishing.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null, "Loading gift cards...");

        // The fetch runs on the IO scheduler and the callback runs on the Android main thread, so
        // both branches can touch the dialog and the adapter directly.
        viewModel.fetchGiftCards(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<LinkedList<GiftCardMerchant>>() {
            @Override
            public void onSuccess(Result.SuccessResult<LinkedList<GiftCardMerchant>> giftCardResult) {
        
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A success carrying a null list is handled like an error and offers a retry; a
                // non-null empty list just shows an empty grid.
                if (giftCardResult.value != null) {
                    giftCardAdapter.items = giftCardResult.value;
                    giftCardAdapter.notifyDataSetChanged();
                } else {
                   showReloadDialog();
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showReloadDialog();
            }
        });
    }
    
    /**
     * Each call builds a fresh dialog, so a second failure while one is open leaves the older
     * dialog showing with reloadDialog pointing at the newer one.
     */
    public final void showReloadDialog(){
        // show error message with the choice to retry or close the activity
        AlertDialog.Builder alert = new AlertDialog.Builder(GiftCardListActivity.this);
        alert.setPositiveButton("Retry", (dialog, which) -> {
            // Retry starts the next load, which shows its own spinner, and then closes this
            // dialog.
            loadGiftCards();
            reloadDialog.cancel();
        });
        alert.setNegativeButton("Cancel", (dialog, which) -> {
            reloadDialog.cancel();
            finish();
        });
        alert.setMessage("An error occurred while loading gift cards.");
        reloadDialog = alert.create();
        reloadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in the grid's click listener.
        // Only RESULT_OK from that screen closes this list, and it passes RESULT_OK on to whoever
        // started it; any other result leaves the list open.
        if (resultCode == Activity.RESULT_OK  && requestCode == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_list);

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Spannable text = new SpannableString("Choose Merchant");
        // The span covers indices 0 to length, so the whole title is drawn in Roboto-Light.
        text.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(text);

        giftCardGrid = findViewById(R.id.giftCardGrid);
        giftCardAdapter = new GiftCardAdapter(this);
        giftCardGrid.setAdapter(giftCardAdapter);
        giftCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {

                // The details screen opens only after the PIN is verified; dismissing the PIN
                // dialog does nothing and leaves the user on the list.
                PinHelper.requirePin(GiftCardListActivity.this, AppSession.getInstance(), new PinDialog.Listener() {
                    @Override
                    public void onPinVerified() {
                        Intent intent = new Intent(GiftCardListActivity.this, GiftCardDetailsActivity.class);
                        // The session PIN travels with the merchant at the clicked position, and
                        // request code 1 ties the result back to onActivityResult.
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("giftCard", (GiftCardMerchant) giftCardAdapter.getItem(position));
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }

                    @Override
                    public void onDismiss() {}
                });

            }
        });
        // Loaded last, after giftCardAdapter exists, because the success callback writes into it.
        loadGiftCards();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the activity being destroyed before initViews assigned viewModel.
        if (viewModel != null)
            viewModel.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The reverse slide animations undo the slide-in used when opening the details screen.
        this.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }
}
