/*
 * Landing screen for the Exchange Pro feature: one button opens the web site through AppUtils, the
 * other starts the send-funds flow behind a selfie prompt. When the session already has a QR code
 * agent key, the send-funds button's visibility follows the session's whitelist flag; otherwise a
 * loading dialog is shown and a UserInfoLoadTask runs on the io scheduler, reporting on the main
 * thread to a CoinsProRefreshCallback. The task is created in initListeners, executed in onCreate
 * and disposed in onDestroy.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.base.MessageActivity;
import app.ui.handlers.CoinsProRefreshCallback;
import app.ui.handlers.SendFundsListener;
import app.auth.tasks.UserInfoLoadTask;
import app.config.AppUtils;
import app.verification.dialogs.SelfiePromptDialog;


public class CoinsProActivity extends MessageActivity {

    public Button goToCoinsProButton;
    public Button sendFundsButton;

    public ProgressDialog progressDialog;
    public UserInfoLoadTask userInfoTask;

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

        // onCreate executes this task, so it has to be created before onCreate's body needs it.
        userInfoTask = new UserInfoLoadTask(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_pro);
        setToolbarTitle("Exchange Pro");
        com.segment.analytics.Analytics.with(this).screen(null, "CoinsProActivity", null, null);

        goToCoinsProButton = (Button)findViewById(R.id.goToCoinsPro);
        sendFundsButton = (Button)findViewById(R.id.sendFundsToCoinsPro);

        goToCoinsProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(CoinsProActivity.this);
                tracker.track("Exchange Pro_User Clicks Go", null, null);
                AppUtils.openUrl(CoinsProActivity.this, "https://pro.exchange.example/");
            }
        });


        if (AppSession.getInstance().hasQrcodeAgentKey(this)) {

            boolean isWhitelisted = AppSession.getInstance().isProWhitelisted(this);
            sendFundsButton.setVisibility(isWhitelisted ? View.VISIBLE : View.GONE );
        } else {

            // Any dialog still showing is dismissed before a new one replaces the reference.
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, null, "Loading...");

            userInfoTask.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new CoinsProRefreshCallback(this));
        }


        sendFundsButton.setOnClickListener(( view) -> {

            // The send-funds flow goes through the selfie prompt, with SendFundsListener handling
            // what follows.
            SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(), new SendFundsListener(this));
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (userInfoTask != null) {
            // The task is disposed on destroy whether or not it was executed.
            userInfoTask.dispose();
        }

    }
}
