/*
 * Runs a two-step flow in one fragment container: step 0 shows a ReceiveClaimFragment, and step 1
 * shows a CashInReceiveFragment built from the BuyOrderRequest the claim produced. The step and
 * cashIn fields are the shared state. onClaimReady stores the request and moves forward, while
 * back and up move one step back by rebuilding the earlier fragment, and leave the screen at step
 * 0. onCashInSuccess opens the transaction details and finishes. onCddRequired opens
 * AdditionalInformationActivity for result code 1, and an OK result there finishes this activity
 * too.
 */
package com.braletix.coinsapp.torbetia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import app.mobile.core.account.AppSession;
import app.account.BuyOrderRequest;
import app.ui.BaseActivity;
import app.torbetia.CashInReceiveFragment;
import app.torbetia.ReceiveClaimFragment;
import app.torbetia.TorbeTiaClaimFragment;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class TorbeTiaReceiveActivity extends BaseActivity implements TorbeTiaClaimFragment.ClaimValidationListener,
        CashInReceiveFragment.CashInReceiveListener {

    /**
     * Index of the fragment on screen, 0 or 1; showStep keeps it in line with the container.
     */
    public int step;
    /**
     * From "extra_type"; 0 selects the receive title, and the value is also passed to the claim
     * fragment and the help screen.
     */
    public int transferType;
    /**
     * Set by onClaimReady before step 1 is built; that step's fragment receives it as the
     * "ARGS_CASH_IN" argument.
     */
    public BuyOrderRequest cashIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_western_union_receive);
        // showStep(0) below replaces this title with the receive or cash-in string.
        setColoredTitle("Receive from Western Union", R.color.sunflower_yellow);

        try {
            Drawable arrowIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back_arrow);
            arrowIcon.setColorFilter(getResources().getColor(R.color.sunflower_yellow), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent() != null) {
            transferType = getIntent().getIntExtra("extra_type", 0);
        }

        // Each creation starts at the claim step.
        showStep(0);
    }

    /**
     * Sets the title for the step, builds a new fragment for it and swaps it into form_container.
     * Only 0 and 1 build a fragment; step is updated only after the commit.
     */
    public void showStep(int newStep) {

        if (newStep == 0) {
            boolean isReceive = (transferType == 0);
            String headerTitle;
            if(isReceive) {
                headerTitle = getString(R.string.western_union_receive_title_receive);
            } else {
                headerTitle = getString(R.string.western_union_receive_title_cashin);
            }
            setColoredTitle(headerTitle, R.color.sunflower_yellow);

        } else if (newStep == 1) {
            setColoredTitle("Confirm Your Transfer", R.color.sunflower_yellow);
        }

        // step 0 claims the transfer, step 1 confirms it
        Fragment newFragment;
        switch (newStep) {
            case 0: {
                ReceiveClaimFragment claimFragment = new ReceiveClaimFragment();
                newFragment = claimFragment;
                Bundle args = new Bundle();
                // The claim fragment gets transferType so it knows which mode it serves.
                args.putInt("extra_type", transferType);
                newFragment.setArguments(args);
                // Binding this activity lets the fragment call onClaimReady once a claim is valid.
                claimFragment.bindListener(this);
                break;
            }

            case 1: {
                CashInReceiveFragment cashInFragment = new CashInReceiveFragment();
                newFragment = cashInFragment;
                Bundle args = new Bundle();
                // Carries the request captured in onClaimReady into the confirmation fragment.
                args.putSerializable("ARGS_CASH_IN", cashIn);
                newFragment.setArguments(args);
                // Set directly so onCashInSuccess and onCddRequired reach this activity.
                cashInFragment.listener = this;
                break;
            }

            default: {
                newFragment = null;
                break;
            }

        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace leaves one step fragment in the container. The transaction is not added to the
        // back stack, so onBackPressed and the up arrow move between steps themselves.
        fragmentTransaction.replace(R.id.form_container, newFragment, "current-fragment");
        fragmentTransaction.commit();

        step = newStep;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches onCddRequired. Only RESULT_OK closes the flow; any other result
        // leaves the user on the current step.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean actionHandled = false;

        // For example, back at step 1 sets step to 0 and shows a new claim fragment, with cashIn
        // still holding the earlier request. At step 0 the default back behaviour closes the
        // screen.
        if (step > 0) {
            actionHandled = true;
            step--;
            showStep(step);
        }

        if (!actionHandled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.western_union_receive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Mirrors onBackPressed, but calls finish() directly at step 0.
        if (id == android.R.id.home) {
            boolean actionHandled = false;

            if (step > 0) {
                actionHandled = true;
                step--;
                showStep(step);
            }

            if (!actionHandled) {
                finish();
            }

            return true;
        }

        // The info item logs an analytics event, then opens the help screen in the same mode.
        if (id == R.id.info) {
            Analytics tracker = Analytics.with(this);
            Properties params = new Properties();
            params.put("action", "Receive Funds- User Clicks Info");
            tracker.track("WU Onboarding Slider", params, null);


            Intent instructionsIntent = new Intent(this, TorbeTiaHelpActivity.class);
            instructionsIntent.putExtra("extra_type", transferType);
            instructionsIntent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(instructionsIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClaimReady(BuyOrderRequest cashIn) {
        this.cashIn = cashIn;
        step += 1;
        showStep(step);
    }

    @Override
    public void onCashInSuccess(BuyOrderRequest cashIn) {
        // The screen finishes after starting the details, so back does not return to the spent
        // confirmation step.
        Intent transactionIntent = new Intent(this, TorbeTiaTransactionDetails.class);
        transactionIntent.putExtra("EXTRA_CASH_IN", cashIn);
        transactionIntent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(transactionIntent);
        finish();
    }

    @Override
    public void onCddRequired(String id) {
        Intent cddIntent = new Intent(this, AdditionalInformationActivity.class);
        cddIntent.putExtra("EXTRA_CASH_IN_ID", id);
        cddIntent.putExtra("pin", AppSession.getInstance().pin);
        startActivityForResult(cddIntent, 1);
    }
}
