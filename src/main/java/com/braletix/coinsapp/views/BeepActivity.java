/*
 * Drives a screen that reads a contactless card's balance over NFC and loads a top-up order onto
 * the card. onResume enables foreground dispatch, so each tapped tag arrives in onNewIntent.
 * There, mode 0 starts a balance read; mode 1, set by startTopUp with the order returned from the
 * top-up screen, runs the load through NfcCardSession. Card callbacks reset readState and post
 * view changes to the UI thread, where updateHeaderState derives the header from mode and
 * readState. Network use cases load outlet notices, check the transaction after a failed load and
 * process refunds, and onDestroy disposes them.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.airbnb.lottie.LottieAnimationView;

import app.ui.base.MessageActivity;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.sources.CheckBeepSellOrderUseCase;
import app.cashout.sources.RefundOrderUseCase;
import app.cashout.network.CashOutApi;
import app.pelbetec.mapper.ProductDtoMapper;
import app.mapper.OutletMapper;
import app.navigation.SessionAwareNavigator;
import helpcenter.issues.report.ReportIssueHelper;
import app.outlet.details.OutletDetailsUseCase;
import app.outlet.api.OutletApi;
import app.support.ticket.ZendeskTokenLoader;
import app.support.api.ZendeskApi;
import app.ui.handlers.BeepCancelClickListener;
import app.ui.handlers.BeepContactClickListener;
import app.ui.handlers.BeepDialogDismissListener;
import app.ui.handlers.BeepDialogOkListener;
import app.ui.handlers.BeepDownloadCallback;
import app.ui.handlers.BeepFaqClickListener;
import app.ui.handlers.BeepPaymentCallback;
import app.ui.handlers.FontSpan;
import app.ui.handlers.BeepTopUpRefundCallback;
import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.nfc.card.NfcCardSession;
import app.nfc.card.PaymentRequest;
import app.helpers.bundle.util.BundleUtil;
import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;

@SuppressLint("NewApi")
public class BeepActivity extends MessageActivity {

    /**
     * Card amounts come in hundredths and are divided by 100 before formatting, so 123456 becomes
     * 1234.56 and prints as "1,234.56". The pattern requires one integer digit, so zero prints
     * as "0.00" and 0.5 as "0.50". DecimalFormat is not synchronized; every use here runs on the UI
     * thread.
     */
    public final DecimalFormat amountFormat = new DecimalFormat("#,###,##0.00");

    /**
     * Shared by balance reads and top-ups; startTopUp stores the pending order in its loadRequest
     * field before the next tap.
     */
    public NfcCardSession cardReader;

    /**
     * Found in onCreate; BalanceSuccessTask and BalanceErrorTask toggle many of these through the
     * public fields.
     */
    public View balanceView;
    public View topUpView;
    public View welcomeView;
    public View topUpProgressView;
    public View nfcDisabledView;
    public View blacklistedView;
    public View faqView;
    public View nfcFaqView;
    public TextView balanceText;
    public TextView topUpText;
    public TextView helpText;
    public TextView headerText;
    public TextView pendingNfcText;
    public TextView nfcInstructionsText;
    public TextView errorText;
    public Button topUpButton;
    public Button topUpButton2;
    public Button nfcSettingsButton;
    public ImageView welcomeImage;
    public ImageView welcomeImage2;
    public LottieAnimationView loadCardAnimationView;
    public LottieAnimationView loadCardAnimationView2;
    public LottieAnimationView welcomeAnimationView;
    public LottieAnimationView welcomeAnimationView2;

    /**
     * Latest dialog built by showSuccessDialog, showErrorDialog, showRetryCheckDialog or
     * onBackPressed; their button handlers dismiss whichever dialog this field holds at click
     * time.
     */
    public AlertDialog alertDialog;
    /**
     * One progress dialog serves outlet loading, status checks and refunds; each of those
     * dismisses a showing one before replacing it.
     */
    public ProgressDialog loadingDialog;
    public ProgressDialog progressDialog;

    /**
     * Built once in onCreate from an HTML string resource; startTopUp shows it instead of the
     * amount text when a balance was read first.
     */
    public SpannableString topUpSpannable;

    /**
     * 0 while the screen checks balances, 1 once startTopUp has stored an order; a successful
     * top-up sets it back to 0. onNewIntent, onBackPressed, setupNfcForeground and
     * updateHeaderState branch on it.
     */
    public int mode;
    /**
     * Written from the card callbacks as soon as they fire, before any UI post, and read by
     * updateHeaderState.
     */
    public int readState;
    /**
     * Set by a successful balance read and cleared when a tap starts a top-up.
     */
    public boolean balanceLoaded;
    /**
     * Set to true in onCreate and not changed anywhere else in this class; view switches check it
     * to choose between Lottie animations and static images.
     */
    public boolean animationEnabled;

    public FrameLayout noticeContainer;
    /**
     * Created in initListeners and disposed in onDestroy.
     */
    public OutletDetailsUseCase outletDetailsUseCase;
    public RefundOrderUseCase refundRequest;
    public CheckBeepSellOrderUseCase transactionStatusRequest;
    public ZendeskTokenLoader supportHelper;

    /**
     * Last tag delivered to onNewIntent; both the balance read and the top-up connect to it.
     */
    public Tag tag;
    public NfcAdapter nfcAdapter;
    /**
     * Built by setupNfcForeground and passed to enableForegroundDispatch in onResume.
     */
    public IntentFilter[] intentFilters;
    public PendingIntent pendingIntent;

    public Context appContext;
    /**
     * Order returned by the top-up screen; its orderId and options.orderId tag each top-up
     * analytics event, and requestRefund refunds it.
     */
    public PaymentRequest topUpOrder;


    /* * Activity lifecycle * */

    @Override
    public void initViews() {
    }

    /**
     * Creates the network use cases that fetchProject, checkTransactionStatus and requestRefund
     * use, so they have to exist before the fetchProject call at the end of onCreate.
     */
    @Override
    public void initListeners() {
        OutletApi outletApi = getAppInstance().apis().getNotificationService();
        CashOutApi cashOutApi = getAppInstance().apis().getArticleService();
        ZendeskApi zendeskApi = getAppInstance().apis().getConfigService();

        outletDetailsUseCase = new OutletDetailsUseCase(outletApi, new OutletMapper(new ProductDtoMapper()));

        refundRequest = new RefundOrderUseCase(cashOutApi);
        transactionStatusRequest = new CheckBeepSellOrderUseCase(cashOutApi);

        supportHelper = new ZendeskTokenLoader(zendeskApi);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beep);

        Analytics.with(this).screen(null, "BeepActivity", null, null);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle viewParams = BundleUtil.stringBundle("usecase", "beep");
        logger.logEvent("BEEP_VC", viewParams);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The FontSpan covers the whole title text; the other screens set their titles the same
        // way.
        SpannableString s = new SpannableString("Get Started");
        s.setSpan(new FontSpan(BeepActivity.this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        supportActionBar.setTitle(s);

        // Application context, used for tracking from the card callbacks
        appContext = getApplicationContext();

        // Null on devices without NFC; onResume branches on that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        readState = 0; // 0 = idle, 1 = reading balance, 2 = topping up
        animationEnabled = true;
        balanceLoaded = false;

        // Registered here and unregistered in onDestroy, so adapter on/off changes reach
        // nfcStateReceiver for the activity's whole life.
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        registerReceiver(nfcStateReceiver, filter);

        cardReader = new NfcCardSession();

        noticeContainer = findViewById(R.id.noticeContainer);
        balanceView = findViewById(R.id.balanceView);
        topUpView = findViewById(R.id.topUpView);
        welcomeView = findViewById(R.id.welcomeView);
        nfcDisabledView = findViewById(R.id.nfcDisabledView);
        blacklistedView = findViewById(R.id.blacklistedView);
        balanceText = findViewById(R.id.balanceText);
        topUpText = findViewById(R.id.topUpText);
        TextView welcomeText = findViewById(R.id.welcomeText);
        helpText = findViewById(R.id.helpText);
        headerText = findViewById(R.id.headerText);
        errorText = findViewById(R.id.errorText);
        topUpButton = findViewById(R.id.topUpButton);
        topUpButton2 = findViewById(R.id.topUpButton2);
        topUpProgressView = findViewById(R.id.topUpProgress);
        TextView refundText = findViewById(R.id.refundText);
        faqView = findViewById(R.id.faqView);
        nfcFaqView = findViewById(R.id.nfcFaqView);

        nfcInstructionsText = findViewById(R.id.nfcInstructionsText);
        nfcSettingsButton = findViewById(R.id.nfcSettingsButton);

        pendingNfcText = findViewById(R.id.pendingNfc);

        // Without a stored session token the user is sent to onboarding and this activity
        // finishes; CLEAR_TOP closes activities above an existing onboarding instance.
        if (TextUtils.isEmpty(AppSession.getInstance().getToken(this))) {
            Intent intent = new Intent(this, OnboardingActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        refundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload=false here; requestRefund does nothing while no order exists.
                requestRefund(BeepActivity.this, false);
            }
        });

        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(BeepActivity.this).track("Beep_Click_FAQ", null, null);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://help.example/hc/en-us/sections/360000008041-beep-Load"));
                startActivity(intent);
            }
        });

        nfcFaqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(BeepActivity.this).track("Beep_Click_FAQ", null, null);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://help.example/hc/en-us/sections/360000008041-beep-Load"));
                startActivity(intent);
            }
        });

        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(BeepActivity.this).track("Beep_Get_Started_Click_Load", null, null);
                // The navigator gets 1, the request code that onActivityResult checks before
                // starting the load.
                SessionAwareNavigator navigator = new SessionAwareNavigator(BeepActivity.this, 1);
                navigator.animate = false;
                navigator.startIfLoggedIn(new Intent(navigator.activity, BeepTopUpActivity.class));
            }
        });

        topUpButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionAwareNavigator navigator = new SessionAwareNavigator(BeepActivity.this, 1);
                navigator.animate = false;
                navigator.startIfLoggedIn(new Intent(navigator.activity, BeepTopUpActivity.class));
            }
        });

        nfcSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.with(BeepActivity.this).track("Beep_Enable_NFC_Click_Settings", null, null);
                Intent nfcIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                // On return, onResume checks again whether the adapter is enabled.
                startActivityForResult(nfcIntent, 0);
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks one of the two help screen variants at random
                int version = new Random().nextInt(2);

                Properties helpProperties = new Properties();
                // The same 0 or 1 is logged as a label and passed to the help screen, so the
                // analytics event and the variant shown agree.
                helpProperties.put("version", version == 0 ? "Icons Only" : "Video At Top");
                Analytics.with(BeepActivity.this).track("Beep_Get_Started_Click_Help", helpProperties, null);

                Intent helpIntent = new Intent(BeepActivity.this, BeepNeedHelpActivity.class);
                helpIntent.putExtra("version", version);
                startActivity(helpIntent);
            }
        });

        welcomeImage = findViewById(R.id.welcomeImage);
        welcomeImage2 = findViewById(R.id.welcomeImage2);

        // Each Lottie view loads its JSON and image folder once and is cancelled so it starts
        // idle; later code only plays, cancels and toggles visibility.
        loadCardAnimationView = findViewById(R.id.loadCardAnimationView);
        loadCardAnimationView.setImageAssetsFolder("BeepReadCard");
        loadCardAnimationView.setAnimation("readcard.json");
        loadCardAnimationView.cancelAnimation();
        loadCardAnimationView2 = findViewById(R.id.loadCardAnimationView2);
        loadCardAnimationView2.setImageAssetsFolder("BeepReadCard");
        loadCardAnimationView2.setAnimation("readcard.json");
        loadCardAnimationView2.cancelAnimation();

        welcomeAnimationView = findViewById(R.id.welcomeAnimationView);
        welcomeAnimationView.setImageAssetsFolder("BeepPendingNfc");
        welcomeAnimationView.setAnimation("beep_pending_nfc.json");
        welcomeAnimationView.cancelAnimation();
        welcomeAnimationView2 = findViewById(R.id.welcomeAnimationView2);
        welcomeAnimationView2.setImageAssetsFolder("BeepPendingNfc");
        welcomeAnimationView2.setAnimation("beep_pending_nfc.json");
        welcomeAnimationView2.cancelAnimation();

        // Views without the 2 suffix serve the balance flow and those with it serve the top-up
        // flow; only the first welcome animation starts playing here, and startTopUp plays the
        // second.
        if (animationEnabled) {
            welcomeAnimationView.setVisibility(View.VISIBLE);
            welcomeAnimationView.playAnimation();
            welcomeImage.setVisibility(View.GONE);
            welcomeAnimationView2.setVisibility(View.VISIBLE);
            welcomeImage2.setVisibility(View.GONE);
        } else {
            welcomeAnimationView.setVisibility(View.GONE);
            welcomeImage.setVisibility(View.VISIBLE);
            welcomeAnimationView2.setVisibility(View.GONE);
            welcomeImage2.setVisibility(View.VISIBLE);
        }

        Properties viewedProperties = new Properties();
        viewedProperties.put("version", animationEnabled ? "Animation" : "No Animation");
        Analytics.with(this).track("Beep_Viewed_Get_Started", viewedProperties, null);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tomato));
        StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
        String topUp = getString(R.string.beep_topping_up_from_balance_check);

        topUpSpannable = new SpannableString(Html.fromHtml(topUp));

        // Each colour span from the HTML markup gets the app colour and the style span over the
        // same range, so the marked words stand out in the top-up text.
        for (ForegroundColorSpan span : topUpSpannable.getSpans(0, topUpSpannable.length(),
                ForegroundColorSpan.class)) {

            int startSplice = topUpSpannable.getSpanStart(span);
            int endSplice = topUpSpannable.getSpanEnd(span);
            topUpSpannable.setSpan(colorSpan, startSplice, endSplice, 0);
            topUpSpannable.setSpan(boldSpan, startSplice, endSplice, 0);
        }

        // Both top-up buttons stay disabled until this load succeeds without a disabled notice.
        fetchProject("project_ps");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK and data is handled; the extra must hold a
        // PaymentRequest, which startTopUp stores before the card is tapped.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

            Properties finalStepProperties = new Properties();
            finalStepProperties.put("version", animationEnabled ? "Animation" : "No Animation");
            Analytics.with(this).track("Beep_Viewed_Load_Card_Final_Step", finalStepProperties, null);

            startTopUp((PaymentRequest) data.getSerializableExtra("beepTopUpOrder"));
        }
    }
    /* * Overridden methods * */

    @Override
    public void onBackPressed() {

        // While an order is pending, leaving needs confirmation; the dialog's listeners decide
        // what happens next.
        if (mode == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setPositiveButton("Leave and Refund", new BeepDialogOkListener(this));
            builder.setNegativeButton("Cancel", new BeepDialogDismissListener(this));

            builder.setMessage("You are currently loading your card. Are you sure you want to leave?");
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {

        // Unregisters the receiver from onCreate, closes a progress dialog that is still showing
        // so it does not outlive the window, and disposes each use case that was created.
        super.onDestroy();

        unregisterReceiver(nfcStateReceiver);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (outletDetailsUseCase != null) {
            outletDetailsUseCase.dispose();
        }
        if (refundRequest != null) {
            refundRequest.dispose();
        }
        if (transactionStatusRequest != null) {
            transactionStatusRequest.dispose();
        }
    }

    /**
     * Handles a Tag detected by the foreground dispatch system.
     * <p>
     * Without a pending top-up the card balance is read; otherwise the pending
     * top-up is loaded onto the card.
     *
     * @param intent the Intent that contains a Tag detected by the foreground
     *               dispatch system.
     */
    @Override
    public void onNewIntent(Intent intent) {

        try {

            setIntent(intent);

            // Foreground dispatch puts the tag under EXTRA_TAG; an intent without one leaves tag
            // null and goes straight to super.
            tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            if (tag != null) {
                try {
                    // mode, not topUpOrder, picks the branch: any nonzero mode takes the load
                    // path.
                    if (mode == 0) {
                        startBalanceCheck();
                    } else {

                        // readState 2 makes updateHeaderState show the reading text and the top-up
                        // load animation.
                        readState = 2;
                        Properties startProperties = new Properties();
                        startProperties.put("time", System.currentTimeMillis());
                        startProperties.put("beepOrderId", topUpOrder.orderId);
                        startProperties.put("sellOrderId", topUpOrder.options.orderId);
                        Analytics.with(this).track("beep_topup_start", startProperties, null);

                        topUpText.setText(String.format(getString(R.string.beep_topping_up),
                                amountFormat.format(topUpOrder.amount) + " PHP"));
                        // With this cleared, a later startTopUp shows the plain amount text rather
                        // than topUpSpannable.
                        balanceLoaded = false;

                        // The callbacks may run off the UI thread, so each one resets readState
                        // first and posts its view changes through runOnUiThread.
                        cardReader.connectWithBalanceCallback(BeepActivity.this, tag,
                                new NfcCardSession.BalanceCallback() {

                            @Override
                            public void onTopUpSuccess(final int topUpValue, final int newBalanceValue) {

                                readState = 0;
                                Properties successProperties = new Properties();
                                successProperties.put("time", System.currentTimeMillis());
                                successProperties.put("beepOrderId", topUpOrder.orderId);
                                successProperties.put("sellOrderId", topUpOrder.options.orderId);
                                Analytics.with(BeepActivity.this).track("beep_topup_success", successProperties, null);

                                String value = topUpOrder.amount.toPlainString();
                                AppEventsLogger logger = AppEventsLogger.newLogger(BeepActivity.this);
                                Bundle purchaseParams = BundleUtil.twoStringBundle("usecase", "beep", "amount", value);
                                purchaseParams.putString("currency", "PHP");
                                logger.logEvent("BEEP_PUR", purchaseParams);

                                // newBalanceValue is in hundredths, so 15075 becomes 150.75 and
                                // prints as "150.75".
                                final BigDecimal balance = BigDecimal.valueOf(newBalanceValue).divide(BigDecimal.valueOf(100));

                                // runOnUiThread calls this Thread object's run(), which runs the
                                // wrapped Runnable on the UI thread; the Thread itself is never
                                // started.
                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back in mode 0, the next tap reads the balance again.
                                        mode = 0;

                                        loadCardAnimationView2.cancelAnimation();
                                        loadCardAnimationView2.setVisibility(View.GONE);

                                        if (BeepActivity.this.animationEnabled) {
                                            welcomeAnimationView2.setVisibility(View.VISIBLE);
                                            welcomeAnimationView2.playAnimation();
                                        } else {
                                            welcomeImage2.setVisibility(View.VISIBLE);
                                        }

                                        BeepActivity.this.balanceText.setText(amountFormat.format(balance));
                                        SpannableString s = new SpannableString("Load Complete");
                                        s.setSpan(new FontSpan(BeepActivity.this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        BeepActivity.this.getSupportActionBar().setTitle(s);

                                        showBalanceView();

                                        // topUpValue is in hundredths too; 50000 becomes 500, and
                                        // the header shows "500.00 PHP" inside the success text.
                                        final BigDecimal topUp = BigDecimal.valueOf(topUpValue).divide(BigDecimal.valueOf(100));
                                        headerText.setText(String.format(getString(R.string.beep_top_up_success), amountFormat.format(topUp) + " PHP"));
                                        headerText.setVisibility(View.VISIBLE);
                                        // The bottom button now offers another load.
                                        topUpButton2.setText(R.string.beep_balance_load_again);
                                        pendingNfcText.setVisibility(View.GONE);
                                    }
                                }));
                            }

                            @Override
                            public void onCommitSuccessful() {

                                // Both this callback and the next only log through the application
                                // context and touch no views, so they post nothing to the UI
                                // thread.
                                Properties commitProperties = new Properties();
                                commitProperties.put("beepOrderId", topUpOrder.orderId);
                                commitProperties.put("sellOrderId", topUpOrder.options.orderId);
                                Analytics.with(appContext).track("beep_commit_successful", commitProperties, null);
                            }

                            @Override
                            public void onLastCmacReceived() {

                                Properties cmacProperties = new Properties();
                                cmacProperties.put("beepOrderId", topUpOrder.orderId);
                                cmacProperties.put("sellOrderId", topUpOrder.options.orderId);
                                Analytics.with(appContext).track("beep_last_cmac_received", cmacProperties, null);
                            }

                            @Override
                            public void onCardDisconnected() {

                                // mode stays 1, so updateHeaderState restores the top-up header
                                // and the next tap takes the load path again.
                                readState = 0;

                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Properties disconnectedProperties = new Properties();
                                        disconnectedProperties.put("time", System.currentTimeMillis());
                                        disconnectedProperties.put("beepOrderId", topUpOrder.orderId);
                                        disconnectedProperties.put("sellOrderId", topUpOrder.options.orderId);
                                        Analytics.with(BeepActivity.this).track("beep_topup_card_disconnected", disconnectedProperties, null);

                                        loadCardAnimationView2.cancelAnimation();
                                        loadCardAnimationView2.setVisibility(View.GONE);
                                        if (BeepActivity.this.animationEnabled) {
                                            welcomeAnimationView2.setVisibility(View.VISIBLE);
                                            welcomeAnimationView2.playAnimation();
                                        } else {
                                            welcomeImage2.setVisibility(View.VISIBLE);
                                        }

                                        errorText.setText(getString(R.string.beep_keep_card_back));
                                        errorText.setVisibility(View.VISIBLE);
                                        headerText.setVisibility(View.GONE);
                                        updateHeaderState();
                                    }
                                }));
                            }

                            @Override
                            public void onBlacklisted(int cause) {

                                readState = 0;

                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Properties blacklistedProperties = new Properties();
                                        blacklistedProperties.put("beepOrderId", topUpOrder.orderId);
                                        blacklistedProperties.put("sellOrderId", topUpOrder.options.orderId);
                                        Analytics.with(BeepActivity.this).track("beep_topup_card_blacklisted", blacklistedProperties, null);

                                        // cause 1 picks the expired-card refund text, and any
                                        // other cause the blacklisted refund text; passing true
                                        // shows the refund button.
                                        if (cause == 1)
                                            showBlacklistedView(BeepActivity.this, true, getString(R.string.beep_expired_refund));
                                        else
                                            showBlacklistedView(BeepActivity.this, true, getString(R.string.beep_blacklist_refund));

                                        updateHeaderState();
                                    }
                                }));
                            }

                            @Override
                            public void onTopUpError(String string) {

                                readState = 0;

                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Properties failProperties = new Properties();
                                        failProperties.put("time", System.currentTimeMillis());
                                        failProperties.put("beepOrderId", topUpOrder.orderId);
                                        failProperties.put("sellOrderId", topUpOrder.options.orderId);
                                        Analytics.with(BeepActivity.this).track("beep_topup_fail", failProperties, null);

                                        loadCardAnimationView2.cancelAnimation();
                                        loadCardAnimationView2.setVisibility(View.GONE);
                                        if (animationEnabled) {
                                            welcomeAnimationView2.setVisibility(View.VISIBLE);
                                            welcomeAnimationView2.playAnimation();
                                        } else {
                                            welcomeImage2.setVisibility(View.VISIBLE);
                                        }
                                        errorText.setText(getString(R.string.beep_connection_error));
                                        errorText.setVisibility(View.VISIBLE);
                                        headerText.setVisibility(View.GONE);

                                        // After a failed load, the order's status is checked
                                        // through BeepPaymentCallback before anything else
                                        // happens.
                                        checkTransactionStatus(BeepActivity.this);

                                        updateHeaderState();
                                    }
                                }));
                            }
                        });

                        // While the session runs, the top-up welcome art is swapped for the
                        // playing load animation and any earlier error is hidden.
                        loadCardAnimationView2.playAnimation();
                        if (animationEnabled) {
                            welcomeAnimationView2.setVisibility(View.GONE);
                            welcomeAnimationView2.cancelAnimation();
                        } else {
                            welcomeImage2.setVisibility(View.GONE);
                        }
                        loadCardAnimationView2.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.GONE);
                        headerText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) { // this is the up arrow button
            // Routing through onBackPressed also asks the toolbar arrow for confirmation while a
            // load is pending.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Only an existing adapter had dispatch enabled in onResume, so only then is it disabled.
        if (nfcAdapter != null) {

            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // No adapter: show the unsupported-device version of the NFC view, with the settings
        // button hidden because there is nothing to enable.
        if (nfcAdapter == null) {

            Analytics.with(this).track("Beep_Viewed_No_NFC", null, null);

            welcomeView.setVisibility(View.GONE);
            balanceView.setVisibility(View.GONE);
            topUpView.setVisibility(View.GONE);
            topUpProgressView.setVisibility(View.GONE);
            nfcInstructionsText.setText(R.string.beep_nfc_required);
            nfcDisabledView.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.GONE);
            blacklistedView.setVisibility(View.GONE);
            nfcSettingsButton.setVisibility(View.GONE);
            TextView nfcUnsupportedText = findViewById(R.id.nfcUnsupportedText);
            nfcUnsupportedText.setVisibility(View.VISIBLE);
            ImageView nfcNotFoundImage = findViewById(R.id.nfcNotFoundImage);
            nfcNotFoundImage.setImageResource(R.drawable.beep_phone_tap);
        } else if (!nfcAdapter.isEnabled()) {
            showNfcEnablePrompt();
        } else {

            // setupNfcForeground has to run first because it builds the pendingIntent and
            // intentFilters passed on the next line.
            setupNfcForeground();
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        }
    }

    /* * Utilities * */

    public final void fetchProject(String projectId) {

        // A loading dialog that is still showing is dismissed first, so a retry does not stack a
        // second one.
        if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = ProgressDialog.show(BeepActivity.this, null, "Loading...");

        topUpButton.setEnabled(false);
        topUpButton2.setEnabled(false);

        // The id goes through the use case's field rather than an argument to subscribe, so it is
        // assigned first.
        outletDetailsUseCase.outletId = projectId;
        // Work runs on the io scheduler and results arrive on the main thread, so the callback can
        // touch views directly.
        outletDetailsUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {
            @Override
            public void onSuccess(Result.SuccessResult<Outlet> successResult) {
                if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Outlet outlet = successResult.value;
                // A disabled notice shows an error card and leaves the buttons disabled; otherwise
                // an optional disclaimer card is shown and both buttons are enabled.
                if(outlet.hasDisabledNotice()) {
                    showErrorCard(outlet.disabledNotice, noticeContainer);
                } else {
                    if(outlet.hasDisclaimer()) {
                        showWarningCard(outlet.disclaimerNotice, noticeContainer);
                    }
                    topUpButton.setEnabled(true);
                    topUpButton2.setEnabled(true);
                }
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Any load failure offers to retry the same project or leave the screen.
                showTryAgainDialog();
            }
        });
    }

    public final void showSuccessDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // alertDialog was pointed at this dialog below before it was shown.
                alertDialog.dismiss();
            }
        });

        builder.setMessage(getString(R.string.beep_success_dialog));
        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void showTopUpView() {

        // Pending-load screen: hides the balance, welcome, help, error and NFC views and shows the
        // top-up panel and its progress view.
        balanceView.setVisibility(View.GONE);
        welcomeView.setVisibility(View.GONE);
        helpText.setVisibility(View.GONE);
        topUpButton.setVisibility(View.GONE);
        topUpView.setVisibility(View.VISIBLE);
        headerText.setText(getString(R.string.beep_topping_up_header));
        headerText.setVisibility(View.VISIBLE);
        topUpProgressView.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        nfcDisabledView.setVisibility(View.GONE);
        blacklistedView.setVisibility(View.GONE);

        // Runs after the header is set, so a read in progress (readState 1 or 2) replaces the
        // topping-up text with the reading text.
        updateHeaderState();

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Load Card");
        s.setSpan(new FontSpan(BeepActivity.this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportActionBar.setTitle(s);
    }

    public final void showBalanceView() {

        // Logs a balance-view event on every call; the first load button stays visible so a top-up
        // can be started from here.
        Analytics.with(this).track("Beep_Viewed_Balance", null, null);

        welcomeView.setVisibility(View.GONE);
        balanceView.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.GONE);
        helpText.setVisibility(View.GONE);
        topUpButton.setVisibility(View.VISIBLE);
        topUpView.setVisibility(View.GONE);
        topUpProgressView.setVisibility(View.GONE);
        nfcDisabledView.setVisibility(View.GONE);
        blacklistedView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        pendingNfcText.setVisibility(View.GONE);
    }

    /**
     * Shows an error dialog that offers to contact support.
     *
     * @param message the error message, or null for a generic one
     */
    public final void showErrorDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Contact us", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // finish=true is passed on to BeepDownloadCallback through openSupportChat.
                openSupportChat(BeepActivity.this, true);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        // Whitespace-only messages count as empty, so "  " gets the generic text and "timeout"
        // becomes "Error: timeout".
        if (message == null || message.trim().equals("")) {
            builder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
        } else {
            builder.setMessage("Error: " + message);
        }

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Prompts user to enable NFC.
     */
    public final void showNfcEnablePrompt() {

        // Unlike the no-adapter branch in onResume, this leaves the settings button and the
        // unsupported text as the layout has them.
        Analytics.with(this).track("Beep_Viewed_Enable_NFC", null, null);

        welcomeView.setVisibility(View.GONE);
        balanceView.setVisibility(View.GONE);
        topUpView.setVisibility(View.GONE);
        topUpProgressView.setVisibility(View.GONE);
        nfcInstructionsText.setText(R.string.beep_nfc_instructions);
        nfcDisabledView.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.GONE);
        blacklistedView.setVisibility(View.GONE);
    }

    public final void showTryAgainDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reloads the same fixed project id that onCreate uses; this dialog is not stored
                // in alertDialog, so the handlers act on the dialog argument.
                retryProjectLoad(BeepActivity.this, "project_ps");
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setMessage("Please try again.");
        builder.show();
    }

    public final void showRetryCheckDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Retry runs checkTransactionStatus again, while Cancel closes the activity.
                checkTransactionStatus(BeepActivity.this);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                finish();
            }
        });

        builder.setMessage(getString(R.string.unable_to_check_tx));
        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void showWelcomeView() {

        welcomeView.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);

        // Runs after the header is made visible, so its text follows the current readState and
        // mode.
        updateHeaderState();

        balanceView.setVisibility(View.GONE);
        topUpView.setVisibility(View.GONE);
        nfcDisabledView.setVisibility(View.GONE);
        blacklistedView.setVisibility(View.GONE);
        topUpProgressView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        topUpButton.setVisibility(View.VISIBLE);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Get Started");
        s.setSpan(new FontSpan(BeepActivity.this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportActionBar.setTitle(s);
    }

    /**
     * Sets the header text and the pending-tap hint from readState and mode. A read in progress (1
     * or 2) shows the reading text, plus the load animation when topping up. Idle (0) shows the
     * balance prompt in mode 0, or the top-up header in mode 1 with the load animation stopped.
     * With animations off only the hint is hidden and the header text is left alone.
     */
    public final void updateHeaderState() {

        if (animationEnabled) {

            if (readState == 1 || readState == 2) {

                headerText.setText(R.string.beep_reading_your_card);
                pendingNfcText.setVisibility(View.VISIBLE);
                if (readState == 2) loadCardAnimationView2.setVisibility(View.VISIBLE);
            } else if (readState == 0) {

                pendingNfcText.setVisibility(View.GONE);

                if (mode == 0)
                    headerText.setText(getString(R.string.beep_see_card_balance));
                else if (mode == 1) {
                    headerText.setText(getString(R.string.beep_topping_up_header));
                    loadCardAnimationView2.setVisibility(View.GONE);
                    loadCardAnimationView2.cancelAnimation();
                    welcomeAnimationView2.setVisibility(View.VISIBLE);
                    welcomeAnimationView.playAnimation();
                }
            }
        } else {
            pendingNfcText.setVisibility(View.GONE);
        }
    }

    public final void setupNfcForeground() {

        // Picks the screen for the current mode, then builds the intent and filter that onResume
        // passes to dispatch.
        if (mode == 1) {
            showTopUpView();
        } else {
            showWelcomeView();
        }

        // SINGLE_TOP delivers each tag to this running instance through onNewIntent instead of
        // starting a new activity.
        Intent intent = new Intent(this, BeepActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Only ACTION_TAG_DISCOVERED is matched, with the default category.
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilters = new IntentFilter[]{filter};
    }

    public final BroadcastReceiver nfcStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {

                // A missing extra reads as STATE_OFF. Off shows the enable prompt. On rebuilds the
                // view, intent and filters, but enableForegroundDispatch itself is called only
                // from onResume. The transitional states do nothing.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,
                        NfcAdapter.STATE_OFF);

                switch (state) {

                    case NfcAdapter.STATE_OFF:
                        onNfcTurnedOff(BeepActivity.this);
                        break;
                    case NfcAdapter.STATE_TURNING_OFF:
                        break;
                    case NfcAdapter.STATE_ON:
                        onNfcTurnedOn(BeepActivity.this);
                        break;
                    case NfcAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };

    public static void onNfcTurnedOn(BeepActivity thisActivity) {

        thisActivity.setupNfcForeground();
    }

    public static void onNfcTurnedOff(BeepActivity thisActivity) {

        thisActivity.showNfcEnablePrompt();
    }

    /**
     * Starts reading the balance of the detected card.
     */
    public void startBalanceCheck() throws IOException {

        // updateHeaderState treats 1 as a read in progress; BalanceReadCallback sets it back to 0
        // on success or error.
        readState = 1;

        if (animationEnabled) {
            welcomeAnimationView.cancelAnimation();
            welcomeAnimationView.setVisibility(View.GONE);
        } else {
            welcomeImage.setVisibility(View.GONE);
        }
        loadCardAnimationView.setVisibility(View.VISIBLE);
        loadCardAnimationView.playAnimation();
        errorText.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);

        Properties balanceProperties = new Properties();
        balanceProperties.put("time", System.currentTimeMillis());
        Analytics.with(this).track("beep_balance_start", balanceProperties, null);

        // Results come back through BalanceReadCallback, which posts BalanceSuccessTask or
        // BalanceErrorTask; an IOException here is caught in onNewIntent.
        cardReader.connectWithResultCallback(this, tag, new BalanceReadCallback(this));
    }

    public static void checkTransactionStatus(BeepActivity activity) {

        // Replaces any showing progress dialog with the status-check one. BeepPaymentCallback gets
        // the result on the main thread. Called after a failed load and from the retry dialog.
        if (activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        activity.loadingDialog = ProgressDialog.show(activity, null, activity.getString(R.string.checking_tx_status));

        activity.transactionStatusRequest.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new BeepPaymentCallback(activity));
    }

    public static void showBlacklistedView(BeepActivity activity, boolean reload, String message) {

        // onBlacklisted passes reload=true, which shows the given message, the refund button and
        // the contact text. reload=false shows fixed instructions, the contact button and the FAQ
        // link, and also hides the top-up progress view.
        activity.welcomeView.setVisibility(View.GONE);
        activity.balanceView.setVisibility(View.GONE);
        activity.topUpView.setVisibility(View.GONE);
        activity.nfcDisabledView.setVisibility(View.GONE);
        activity.headerText.setVisibility(View.GONE);
        activity.pendingNfcText.setVisibility(View.GONE);
        activity.blacklistedView.setVisibility(View.VISIBLE);
        activity.errorText.setVisibility(View.VISIBLE);
        activity.errorText.setText(activity.getString(R.string.beep_cant_read));

        // Looked up on every call rather than kept in fields; the listeners below are set again
        // each time, replacing earlier ones.
        Button contactButton = activity.findViewById(R.id.contactBeepButton);
        Button refundButton = activity.findViewById(R.id.refundButton);
        TextView blacklistText = activity.findViewById(R.id.blacklistText);
        TextView contactText = activity.findViewById(R.id.contactBeepText);
        View faqView2 = activity.findViewById(R.id.faqView2);

        if (reload) {
            blacklistText.setText(message);
            refundButton.setVisibility(View.VISIBLE);
            contactButton.setVisibility(View.GONE);
            contactText.setVisibility(View.VISIBLE);
            faqView2.setVisibility(View.GONE);
        } else {
            activity.topUpProgressView.setVisibility(View.GONE);
            blacklistText.setText(activity.getString(R.string.beep_blacklist_instructions));
            refundButton.setVisibility(View.GONE);
            contactButton.setVisibility(View.VISIBLE);
            contactText.setVisibility(View.GONE);
            faqView2.setVisibility(View.VISIBLE);
        }

        refundButton.setOnClickListener(new BeepCancelClickListener(activity));
        contactButton.setOnClickListener(new BeepContactClickListener(activity));
        contactText.setOnClickListener(new BeepContactClickListener(activity));
        faqView2.setOnClickListener(new BeepFaqClickListener(activity));
    }

    public static void openSupportChat(BeepActivity activity, boolean finish) {

        ReportIssueHelper zendeskHandler =
                new ReportIssueHelper(activity, activity.supportHelper);
        // Opens the support issue flow with a fixed label and an empty second argument;
        // BeepDownloadCallback receives the finish flag.
        zendeskHandler.load("beep\u2122", "", null, new BeepDownloadCallback(activity, finish), null);
    }

    /**
     * Does nothing when no top-up order exists. Otherwise it refunds topUpOrder's order id and
     * passes reload to BeepTopUpRefundCallback.
     */
    public static void requestRefund(BeepActivity activity, boolean reload) {

        if (activity.topUpOrder != null) {

            // Any progress dialog that is showing is replaced by the refund one.
            if (activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }

            activity.loadingDialog = ProgressDialog.show(activity, null, "Processing refund...");
            // The order id is set on the use case before subscribing.
            activity.refundRequest.setOrderId(activity.topUpOrder.orderId);
            activity.refundRequest.subscribe(
                    io.reactivex.schedulers.Schedulers.io(),
                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                    new BeepTopUpRefundCallback(activity, reload));
        }
    }

    public static void retryProjectLoad(BeepActivity activity, String projectId) {

        activity.fetchProject(projectId);
    }

    public void startTopUp(PaymentRequest paymentRequest) {

        // toPlainString avoids exponent notation, so an amount held as 1E+2 is logged as "100".
        String amount = paymentRequest.amount.toPlainString();
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle cartParams = BundleUtil.twoStringBundle("usecase", "beep", "amount", amount);
        cartParams.putString("currency", "PHP");
        logger.logEvent("BEEP_IC", cartParams);

        // After this, mode 1 and loadRequest make the next tap in onNewIntent take the load branch
        // for this order.
        topUpOrder = paymentRequest;
        mode = 1;

        cardReader.loadRequest = paymentRequest;

        // Without a prior read the text names the amount, so 250 prints as "250.00 PHP"; after a
        // read the prepared spannable is shown instead.
        if (!balanceLoaded) {

            topUpText.setText(String.format(getString(R.string.beep_topping_up),
                    amountFormat.format(paymentRequest.amount) + " PHP"));
        } else {

            topUpText.setText(topUpSpannable);
        }

        // Starts the top-up welcome animation that onCreate left visible but idle.
        if (animationEnabled) {
            welcomeAnimationView2.playAnimation();
        }

        showTopUpView();
    }

    @Override
    public void showWarningCard(CharSequence contents, ViewGroup container) {

        // Any earlier view with id popupContainer is removed first; inflate with a root attaches
        // to it and returns the container, so the message lookup searches the whole container.
        View oldView = findViewById(R.id.popupContainer);

        if (oldView != null) {

            container.removeView(oldView);
        }

        TextView noticeText = getLayoutInflater()
                .inflate(R.layout.card_warning_anywhere, container) // Attach to root
                .findViewById(com.appsflyer.R.id.message);

        noticeText.setText(contents);
    }

    @Override
    public void showErrorCard(CharSequence contents, ViewGroup container) {

        // Same steps as showWarningCard, but with the error layout.
        View oldView = findViewById(R.id.popupContainer);

        if (oldView != null) {

            container.removeView(oldView);
        }

        TextView noticeText = getLayoutInflater()
                .inflate(R.layout.card_error_anywhere, container) // Attach to root
                .findViewById(com.appsflyer.R.id.message);

        noticeText.setText(contents);
    }
}
