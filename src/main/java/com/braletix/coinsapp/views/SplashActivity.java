/*
 * Runs the app's launch screen and sends the user on from it. onCreate builds the loaders and
 * starts a looping animation whose text changes on each repeat. onResume either opens the PIN
 * screen or starts the startup checks, whose splash callbacks lead on to the login, session and
 * verification steps. handleDeepLink parses the launch URI into public fields such as serviceName,
 * outletId and extraParam. routeToTarget reads those fields to open a screen, sometimes only after
 * loadSession has loaded wallets or an outlet loader has answered. Any failed step calls showStep,
 * whose retry button reruns that step by number.
 */
package com.braletix.coinsapp.views;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.airbnb.lottie.LottieAnimationView;
import com.clevertap.android.sdk.CleverTapAPI;
import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.helpcenter.issues.listing.IssueTypesActivity;
import com.braletix.coinsapp.kyc.userinfo.BasicUserInfoActivity;
import com.braletix.coinsapp.kyc.userinfo.KycRequiredPromptActivity;
import com.braletix.coinsapp.kyc.userinfo.SelfiePromptActivity;
import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;
import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;
import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;
import com.braletix.coinsapp.services.cashout.view.listing.CashOutListingActivity;
import com.braletix.coinsapp.services.crypto.view.charts.DigitalCurrencyChartActivity;
import com.braletix.coinsapp.services.crypto.view.listing.DigitalCurrencyListingActivity;
import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.PelbeTecListingActivity;
import com.braletix.coinsapp.services.miniservices.shopping.ShoppingActivity;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;
import com.braletix.coinsapp.services.travel.TravelListingActivity;
import com.braletix.coinsapp.settings.SettingsActivity;
import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaReceiveActivity;

import wallet.util.WalletUtils;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;

import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.model.outlet.Outlet;
import app.redenvelope.RedEnvelopeRequest;
import app.verification.Profile;
import app.ui.BaseActivity;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.handlers.SplashMaintenanceCheckCallback;
import app.ui.handlers.SplashFetchCallback;
import app.ui.handlers.SplashLoginCallback;
import app.ui.handlers.SplashSessionCallback;
import app.ui.handlers.SplashUpdateCallback;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import app.mapper.ComponentStatusMapper;
import app.mapper.OutletMapper;
import app.perf.PerfTrace;
import app.mission.api.AsidesApi;
import app.mission.api.StatusApi;
import app.auth.tasks.AccountReadyTask;
import app.auth.tasks.AppStateTask;
import app.auth.tasks.AsideListLoader;
import app.auth.tasks.ComponentStatusTask;
import app.di.AppModule;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.outlet.details.PayinOutletDetailsUseCase;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;
import app.wallet.account.CryptoAccountsUseCase;
import app.wallet.account.MarketQuoteLoader;
import app.wallet.account.WalletUpdater;
import app.verification.dialogs.SelfieViewModelFactory;
import app.verification.dialogs.UpdatePromptDialog;
import app.kyc.userinfo.AddressPresenter;
import app.kyc.userinfo.AddressView;
import app.kyc.userinfo.BasicUserInfoPresenter;
import app.kyc.userinfo.BasicUserInfoViewModel;
import app.aside.AsideMapper;
import app.cashout.outlets.OutletGroup;
import app.wallet.config2.WalletConfigFactory;
import app.coin.model.Coin;
import app.crypto.api.CryptoApi;
import app.pelbetec.mapper.ProductDtoMapper;
import app.config.AppConfigLoader;
import app.config.AppUtils;
import app.coins.client.util.WalletCache;

import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements AddressView so an AddressPresenter created in handleDeepLink can call back into it.
 * The three navigation callbacks open the selfie prompt, the KYC prompt or the basic-info form,
 * and each of them finishes this activity.
 */
public class SplashActivity extends AppCompatActivity implements AddressView {

    /**
     * Assigned only in handleDeepLink. The retries for showStep steps 5 and 6 call it, so they
     * need handleDeepLink to have run first.
     */
    public AddressPresenter deepLinkLoader;
    /**
     * Subscribed in onResume with SplashMaintenanceCheckCallback whenever the startup checks take
     * the maintenance path rather than the update path.
     */
    public ComponentStatusTask verificationLoader;
    /**
     * Rerun by the step 1 retry in showStep with a SplashSessionCallback.
     */
    public AccountReadyTask statusLoader;
    /**
     * Subscribed with SplashLoginCallback in two places: after the 400 ms delay in loadAfterDelay,
     * and again by the step 10 retry.
     */
    public AppStateTask configLoader;
    /**
     * Holds the dialog from the latest showStep call. Both button handlers dismiss the dialog
     * through this field.
     */
    public AlertDialog errorDialog;
    /**
     * Built in initLoaders for the "referrals" list. ReferralPromoCallback receives its result.
     */
    public AsideListLoader referralLoader;
    /**
     * Loads the wallet list. loadSession sets forceRefresh on it before every subscribe.
     */
    public MarketQuoteLoader sessionLoader;
    /**
     * Used only by loadOutletAndOpen, which sets outletId and countryCode on it before
     * subscribing.
     */
    public OutletDetailsUseCase outletLoader;
    /**
     * Used only by the cash-in branch of routeToTarget, and answered through SplashFetchCallback.
     */
    public PayinOutletDetailsUseCase cashInOutletLoader;
    public LottieAnimationView loadingAnimation;
    /**
     * Created and started only in loadAfterDelay, so it is null until then. That is why both
     * places that stop it check for null first.
     */
    public PerfTrace loadingTracker;
    public TextView randomText;
    /**
     * Wraps the BasicUserInfoViewModel fetched in onCreate. Every AddressPresenter made in
     * handleDeepLink is given this instance.
     */
    public BasicUserInfoPresenter splashViewModel;

    /**
     * Set by ReferralPromoCallback to the key of the first returned OptionSet. It stays null when
     * that list is empty, and the "referrals" branch of routeToTarget passes it as the promo_image
     * extra.
     */
    public String promoImage;
    /**
     * Holds the link target that routeToTarget dispatches on, compared without regard to case.
     * handleDeepLink sets it from a path segment, and in some cases replaces it with the segment
     * that follows.
     */
    public String serviceName;
    /**
     * Holds the path segment after "red" or "r". It stays null when the link ends at that segment.
     */
    public String fendaTiaCode;
    /**
     * Holds the segment after "convert". routeToTarget forwards it as conversion-string only when
     * it is non-empty.
     */
    public String conversionString;
    /**
     * Holds the segment after "charts". routeToTarget splits it on "-" and uses the first part as
     * the coin symbol.
     */
    public String chartPair;
    /**
     * Pool of splash string ids not yet shown in the current round. nextRandomTextId removes each
     * id as it hands it out.
     */
    public List<Integer> splashTextIds;
    /**
     * Holds the segment after cash-out, cash-in or entertainment, including the cash-out and
     * cash-in forms under the "app" prefix. When set, routeToTarget looks up that outlet instead
     * of opening a listing.
     */
    public String outletId;
    /**
     * Holds the segment after helpcenter, send or receive. Those three branches of routeToTarget
     * open nothing while it is null.
     */
    public String extraParam;

    /**
     * Read once from the launch intent in onCreate. It is forwarded to MainActivity by
     * setSubmitEnabled and by the mobile, verification and invite branch.
     */
    public boolean scrollToStories;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getMainApp().setTosAccepted(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Must come before onResume, which subscribes verificationLoader. onCreate always precedes
        // onResume, so the loaders exist by then.
        initLoaders();

        // This is ViewModelProvider.get with its default key. The instance stored under the
        // default-key prefix plus the canonical class name is reused, so it outlives
        // configuration changes.
        ViewModelProvider.Factory factory = new SelfieViewModelFactory(getApplication());
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModel viewModel = new ViewModelProvider(viewModelStore, factory).get(BasicUserInfoViewModel.class);
        BasicUserInfoViewModel selfieViewModel = (BasicUserInfoViewModel) viewModel;
        splashViewModel = new BasicUserInfoPresenter(selfieViewModel);

        // Starts as an empty string rather than null. routeToTarget calls equalsIgnoreCase on it
        // directly, and with "" it matches no branch and simply finishes.
        serviceName = "";
        loadingAnimation = findViewById(R.id.loadingAnimation);
        randomText = findViewById(R.id.randomText);
        // The list must exist before fillSplashTexts appends to it. One id is drawn at once, so
        // the first text shows before the animation first repeats.
        splashTextIds = new ArrayList<>();
        fillSplashTexts();
        randomText.setText(nextRandomTextId());
        // Lottie loads splash_loading.json from assets and resolves the images it references from
        // the SplashLoading assets folder.
        loadingAnimation.setImageAssetsFolder("SplashLoading");
        loadingAnimation.setAnimation("splash_loading.json");
        loadingAnimation.playAnimation();
        // Only onAnimationRepeat does any work. Each completed loop swaps in the next random text;
        // the other three callbacks are empty.
        loadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                randomText.setText(nextRandomTextId());
            }
        });

        if (getIntent() != null) {
            scrollToStories = getIntent().getBooleanExtra("EXTRA_SCROLL_TO_STORIES", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the animation and turning off looping ends the repeat callbacks, which would
        // otherwise keep changing randomText.
        loadingAnimation.cancelAnimation();
        loadingAnimation.loop(false);

        // Cancels each of the seven loaders built in initLoaders. The null checks guard against
        // onCreate having failed before initLoaders assigned them. deepLinkLoader is not cancelled
        // here.
        if (verificationLoader != null) {
            verificationLoader.cancel();
        }
        if (referralLoader != null) {
            referralLoader.cancel();
        }
        if (configLoader != null) {
            configLoader.cancel();
        }
        if (statusLoader != null) {
            statusLoader.cancel();
        }
        if (sessionLoader != null) {
            sessionLoader.cancel();
        }
        if (outletLoader != null) {
            outletLoader.cancel();
        }
        if (cashInOutletLoader != null) {
            cashInOutletLoader.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The PIN lock applies only when the flag shows the activity was stopped and a PIN is
        // stored. For example, with the last pause 130000 ms ago, 130000 > 120000, so PinActivity
        // opens. The flag then stays true, and the startup checks below are skipped on this
        // resume.
        if (getMainApp().getTosAccepted() && !AppSession.getInstance().getPin(this).equals("")) {
            if (System.currentTimeMillis() - BaseActivity.lastPausedMillis > 120000) {
                Intent intent = new Intent(this, PinActivity.class);
                startActivity(intent);
            } else {
                getMainApp().setTosAccepted(false);
            }
        } else {
            // With no stored PIN, or when the activity was not stopped, the flag is cleared so the
            // checks below run.
            getMainApp().setTosAccepted(false);
        }

        // Startup checks run only when no PIN screen was opened. The first call starts the update
        // flow with SplashUpdateCallback; the other runs verificationLoader with
        // SplashMaintenanceCheckCallback. The two WalletUtils checks choose which one runs.
        if (!getMainApp().getTosAccepted()) {
            // Because of short-circuit evaluation, installProviderSafely is called only when
            // isTls12Supported returns false. The update flow starts only when both calls return
            // false.
            if (!WalletUtils.isTls12Supported() && !WalletUtils.installProviderSafely(this)) {
                WalletUtils.ensureProviderInstalled(this, new SplashUpdateCallback(this));
            } else {
                // Each loader in this class runs its work on the RxJava io scheduler and delivers
                // its callback on the Android main thread, so the callbacks may touch views and
                // start activities.
                verificationLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                        new SplashMaintenanceCheckCallback(this));
            }
        }
    }

    /**
     * Casts without a check. This requires the manifest's application class to be MainApplication,
     * or every caller throws ClassCastException.
     */
    public final MainApplication getMainApp() {
        return (MainApplication) getApplication();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks that the activity left the foreground. onResume reads the flag to decide whether
        // to ask for the PIN, and onActivityResult clears it.
        getMainApp().setTosAccepted(true);
    }

    @Override
    public void setFormEnabled(boolean isFacebookConnected) {
        // The boolean parameter is forwarded unchanged as IS_FACEBOOK_CONNECTED. finish then
        // removes the splash screen from the back stack.
        Intent selfieActivityIntent = new Intent(SplashActivity.this, SelfiePromptActivity.class);
        selfieActivityIntent.putExtra("pin", AppSession.getInstance().pin);
        selfieActivityIntent.putExtra("IS_FACEBOOK_CONNECTED",
                isFacebookConnected);

        startActivity(selfieActivityIntent);

        finish();
    }

    @Override
    public void setSubmitEnabled(boolean isWithLongKyc) {
        // Ends the trace started in loadAfterDelay. It is null when this call happens before that
        // delay has run.
        if (loadingTracker != null) {
            loadingTracker.stop();
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);

        // from-long-kyc is added only when the flag is true, so the receiver sees the extra as
        // absent rather than false.
        if (isWithLongKyc) {
            intent.putExtra("from-long-kyc", true);
        }

        intent.putExtra("EXTRA_SCROLL_TO_STORIES", scrollToStories);
        intent.putExtra("EXTRA_NEW_SESSION", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void showContinuePrompt(boolean isKycRequired, String kycDeadlineDateOrReason,
                                   int pageNumber, Profile signupVerification,
                                   String errorMessage) {
        // Opens the KYC prompt with the verification profile, the page number and the deadline
        // text. An error message is attached only when it is non-empty.
        Intent intent = new Intent(this, KycRequiredPromptActivity.class);
        intent.putExtra("SIGNUP_VERIFICATION", signupVerification);
        intent.putExtra("pin", AppSession.getInstance().pin);

        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
        }

        intent.putExtra("EXTRA_PAGE_NUMBER", pageNumber);
        intent.putExtra("IS_KYC_REQUIRED", isKycRequired);
        intent.putExtra("KYC_REQUIRED_DEADLINE",
                kycDeadlineDateOrReason);
        startActivity(intent);

        finish();
    }

    @Override
    public void showFieldError(int pageNumber, Profile signupVerification, String errorMessage) {
        // Like showContinuePrompt, but opens the basic-info form without the KYC-required flag or
        // the deadline.
        Intent intent = new Intent(this, BasicUserInfoActivity.class);
        intent.putExtra("SIGNUP_VERIFICATION", signupVerification);
        intent.putExtra("pin", AppSession.getInstance().pin);

        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
        }

        intent.putExtra("EXTRA_PAGE_NUMBER", pageNumber);
        startActivity(intent);

        finish();
    }

    /**
     * LOADER FUNCTIONS
     */
    public final void loadSession() {
        // forceRefresh is set before every subscribe, so this reload and the step 2 retry both
        // request fresh wallets. On success the wallets are saved before routeToTarget runs. On
        // failure the step 2 dialog offers to call this method again.
        sessionLoader.forceRefresh = true;
        sessionLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<Wallet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<Wallet>> response) {
                        WalletUtils.saveWallets(SplashActivity.this, response.value);
                        routeToTarget();
                    }

                    @Override
                    public void onError(Result.ErrorResult errorResult) {
                        showStep(2);
                    }
                });
    }

    public final void loadAfterDelay() {
        // The no-argument Handler is tied to the looper of the calling thread. This method must
        // therefore be called on a thread that has a looper, and the runnable runs there 400 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // updateRequired is read when the delay ends, not when the runnable is posted.
                if (AppConfigLoader.updateRequired) {
                    showUpdateAppDialog();
                } else {
                    // This is the only place the trace is created. It is stopped in
                    // setSubmitEnabled and in the mobile, verification and invite branch of
                    // routeToTarget.
                    loadingTracker = PerfTrace.create("LoadingScreen.TimeIn");
                    loadingTracker.start();

                    configLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                            new SplashLoginCallback(SplashActivity.this));
                }
            }
        }, 400);
    }

    public final void showUpdateAppDialog() {
        // Sets only a confirm listener. Confirming tracks an analytics event and then opens the
        // store listing.
        UpdatePromptDialog dp = new UpdatePromptDialog();
        dp.setListener(new UpdatePromptDialog.UpdatePromptListener() {
            @Override
            public void onConfirm() {
                com.segment.analytics.Analytics.with(SplashActivity.this).track("User Clicks Update App", null, null);
                AppUtils.openStore(SplashActivity.this);
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dp, "update-app");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, as can happen when the delayed runnable fires late. A plain commit would throw
        // IllegalStateException there.
        ft.commitAllowingStateLoss();
    }

    public final void openCashIn(Outlet outlet) {
        if (outlet != null) {
            // Three outcomes, each ending in finish. A deposit-type outlet opens
            // TorbeTiaReceiveActivity with extra_type 1, while the "wu" deep link uses 0. Any
            // other outlet opens the amount screen. A null outlet opens the cash-in listing.
            if (outlet.isWuDeposit()) {
                Intent intent = new Intent(this, TorbeTiaReceiveActivity.class);
                intent.putExtra("extra_type", 1);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);

            } else {
                Intent intent = new Intent(this, CashInAmountActivity.class);
                intent.putExtra("outlet", outlet);
                intent.putExtra("pin", AppSession.getInstance().pin);
                // The screen is started for a result with request code 0, yet the splash finishes
                // right after.
                startActivityForResult(intent, 0);
            }

        } else {
            Intent intent = new Intent(this, CashInListingActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivityForResult(intent, 0);
        }

        finish();
    }

    public final void openSendBitcoin() {
        // Forwards the launch URI unchanged as the new intent's data, so the send screen reads the
        // same link.
        Intent intent = new Intent(this, SendBitcoinActivity.class);
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);

        finish();
    }

    /**
     * Checks serviceName against each known name in turn, and only the first matching branch runs.
     * An unknown name matches none and reaches the finishing step at the end. Some branches start
     * an asynchronous lookup instead of opening a screen, and the final check skips finish for
     * those.
     */
    public final void routeToTarget() {
        // Entertainment shares the cash-out branch. Without an outletId both open the cash-out
        // listing; with one, loadOutletAndOpen decides the screen.
        if (serviceName.equalsIgnoreCase("cash-out")
                || serviceName.equalsIgnoreCase("entertainment")) {
            if (!TextUtils.isEmpty(outletId)) {
                loadOutletAndOpen(outletId);

            } else {
                openCashOut(null);
            }

        } else if (serviceName.equalsIgnoreCase("cash-in")) {
            if (!TextUtils.isEmpty(outletId)) {
                // The outlet id and country code must be set on the loader before subscribe.
                // SplashFetchCallback handles the reply.
                cashInOutletLoader.outletId = outletId;
                AppSession.getInstance().getCountryCode();
                cashInOutletLoader.countryCode = "PH";
                cashInOutletLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                        new SplashFetchCallback(this));

            } else {
                openCashIn(null);
            }

        } else if (serviceName.equalsIgnoreCase("bills-payment")) {
            // Started for a result but not finished inside the branch. The final check finishes
            // the splash.
            Intent intent = new Intent(this, PayBillsActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivityForResult(intent, 0);

        } else if (serviceName.equalsIgnoreCase("prepaid-load")) {
            // Finished inside the branch, which is why prepaid-load is excluded from the final
            // finish.
            Intent intent = new Intent(this, JaldeTiaActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivityForResult(intent, 0);

            finish();

        } else if (serviceName.equalsIgnoreCase("missions")) {
            Intent intent = new Intent(this, MissionsActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("referrals")) {
            Intent intent = new Intent(this, ReferralActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("promo_image", promoImage);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("charts")) {
            // Only a pair of exactly two parts yields a symbol. "ETH-PHP" splits to ["ETH","PHP"],
            // giving "ETH". Plain "ETH" gives one part, and "-PHP" has an empty first part. Both
            // leave crypto empty and open the listing.
            String crypto = "";

            if (!TextUtils.isEmpty(chartPair)) {
                String[] charts = chartPair.split("-");
                if (charts != null && charts.length == 2 && !TextUtils.isEmpty(charts[0])) {
                    crypto = charts[0];
                }
            }

            // The chart opens only for a symbol that WalletConfigFactory supports. Anything else
            // falls back to the coin listing, and that event is logged without a currency.
            if (!TextUtils.isEmpty(crypto) && WalletConfigFactory.isSupported(crypto)) {
                WalletUtils.logEvent(this, "Price Chart",
                        new Pair<String, String>("action", "User Checks Price from Alert "),
                        new Pair<String, String>("currency", crypto));

                Coin coin = Coin.forSymbol(crypto);

                Intent chartIntent = new Intent(SplashActivity.this, DigitalCurrencyChartActivity.class);
                chartIntent.putExtra("currency", coin);
                chartIntent.putExtra("pin", AppSession.getInstance().pin);
                // With null options, ContextCompat.startActivity behaves like a plain
                // startActivity.
                ContextCompat.startActivity(SplashActivity.this, chartIntent, null);

            } else {
                WalletUtils.logEvent(this, "Price Chart",
                        new Pair<String, String>("action", "User Checks Price from Alert "));
                Intent chartIntent = new Intent(SplashActivity.this, DigitalCurrencyListingActivity.class);
                chartIntent.putExtra("pin", AppSession.getInstance().pin);
                ContextCompat.startActivity(SplashActivity.this, chartIntent, null);
            }

        } else if (serviceName.equalsIgnoreCase("beep")) {
            Intent intent = new Intent(this, BeepActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("fendatia")) {
            // Looks up the fixed outlet "red_envelope". loadOutletAndOpen's success handler
            // recognizes that id and starts the red envelope cash-out.
            loadOutletAndOpen("red_envelope");

        } else if (serviceName.equalsIgnoreCase("red")) {
            // "red" and "r" differ only in the flag passed to startWithEnvelopeId. fendaTiaCode
            // stays null when the link had no code segment.
            FendaTiaReceiveActivity.startWithEnvelopeId(this, fendaTiaCode, false);

        } else if (serviceName.equalsIgnoreCase("r")) {
            FendaTiaReceiveActivity.startWithEnvelopeId(this, fendaTiaCode, true);

        } else if (serviceName.equalsIgnoreCase("favorites")
                || serviceName.equalsIgnoreCase("bill")
                || serviceName.equalsIgnoreCase("load")) {
            // One screen serves all three names. Only "bill" adds mode 3 and display index 1;
            // "favorites" and "load" use the screen's defaults.
            Intent intent = new Intent(this, FavoriteListActivity.class);
            if (serviceName.equalsIgnoreCase("bill")) {
                intent.putExtra("mode", 3);
                intent.putExtra("initial_favorite_display_index", 1);
            }
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("convert")) {
            // should-launch-convert is always set. The conversion string is added only when
            // handleDeepLink captured a non-empty segment after "convert".
            Intent intent = new Intent(this, AllServicesActivity.class);
            intent.putExtra("should-launch-convert", true);
            if (!TextUtils.isEmpty(conversionString)) {
                intent.putExtra("conversion-string", conversionString);
            }
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("mobile") ||
                serviceName.equalsIgnoreCase("verification") ||
                serviceName.equalsIgnoreCase("invite")) {

            // Opens the main screen the same way setSubmitEnabled does, but without the long-KYC
            // extra.
            if (loadingTracker != null) {
                loadingTracker.stop();
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("EXTRA_SCROLL_TO_STORIES", scrollToStories);
            intent.putExtra("EXTRA_NEW_SESSION", true);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("travel")) {
            Intent intent = new Intent(this, TravelListingActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("giftcards")) {
            Intent intent = new Intent(this, GiftCardListActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("settings")) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("mobileverif")) {
            Intent intent = new Intent(this, UpdatePhoneActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);

            // EXTRA_MODE 1 is set only when a phone number is already stored. Without one the
            // screen gets no mode extra.
            if (!TextUtils.isEmpty(AppSession.getInstance().getPhone(this))) {
                intent.putExtra("EXTRA_MODE", 1);
            }

            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("emailverif")) {
            Intent intent = new Intent(this, UpdateEmailActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);

            // Same rule as the phone branch, using the stored email.
            if (!TextUtils.isEmpty(AppSession.getInstance().getStoredEmail(this))) {
                intent.putExtra("EXTRA_MODE", 1);
            }

            startActivity(intent);

        } else if (serviceName.equalsIgnoreCase("shopee")) {
            // Finishes inside the branch. The final check finishes the splash again because shopee
            // is not excluded there.
            ShoppingActivity.launch(this, "shopee", 0);
            finish();

        } else if (serviceName.equalsIgnoreCase("helpcenter")) {
            // Only the "chooseissue" extra, in any case, opens the issue list. Any other value, or
            // none, opens nothing and the splash just finishes.
            if (extraParam != null && extraParam.equalsIgnoreCase("chooseissue")) {
                Intent intent = new Intent(SplashActivity.this, IssueTypesActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        } else if (serviceName.equalsIgnoreCase("send")) {
            if (extraParam != null) {
                // "php" in any case maps to the wallet "PBTC", and any other value passes through
                // unchanged, so "btc" stays "btc". With no extraParam nothing opens, and the final
                // check still finishes.
                String wallet = extraParam.equalsIgnoreCase("php") ? "PBTC" : extraParam;
                Intent senOfflineIntent = new Intent(SplashActivity.this, MainActivity.class);
                senOfflineIntent.putExtra("pin", AppSession.getInstance().pin);
                senOfflineIntent.putExtra("EXTRA_OPEN_WALLET", wallet);
                senOfflineIntent.putExtra("EXTRA_OPEN_WALLET_ACTION", "send");

                startActivity(senOfflineIntent);
                finish();
            }
        } else if (serviceName.equalsIgnoreCase("receive")) {
            if (extraParam != null) {
                String wallet = extraParam.equalsIgnoreCase("php") ? "PBTC" : extraParam;
                Intent receiveIntent = new Intent(SplashActivity.this, MainActivity.class);
                receiveIntent.putExtra("pin", AppSession.getInstance().pin);
                receiveIntent.putExtra("EXTRA_OPEN_WALLET", wallet);
                receiveIntent.putExtra("EXTRA_OPEN_WALLET_ACTION", "receive");

                startActivity(receiveIntent);
                finish();
            }
        }
        // The five services left out here finish on their own: cash-out and cash-in through
        // openCashOut or openCashIn, or after an outlet lookup; prepaid-load inside its branch;
        // entertainment and fendatia after their outlet loads. Finishing here would run onDestroy,
        // which cancels the outlet loaders before their callbacks arrive.
        if (!serviceName.equalsIgnoreCase("cash-out") && !serviceName.equalsIgnoreCase("cash-in") &&
                !serviceName.equalsIgnoreCase("prepaid-load")) {
            if (serviceName != null && (serviceName.equalsIgnoreCase("entertainment")
                    || serviceName.equalsIgnoreCase("fendatia"))) {
                return;
            }
            finish();
        }

    }

    public final void openCashOut(Outlet outlet) {
        // Both paths finish. A null outlet opens the listing. Otherwise the single outlet is
        // wrapped in an OutletGroup and opens the amount screen with mode 0, not a favorite and
        // not national QR.
        if (outlet == null) {
            Intent outletListingIntent = new Intent(SplashActivity.this, CashOutListingActivity.class);
            outletListingIntent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(outletListingIntent);

        } else {
            OutletGroup outletGroup = new OutletGroup(outlet);

            Intent amountIntent = new Intent(this, CashOutAmountActivity.class);
            amountIntent.putExtra("pin", AppSession.getInstance().pin);
            amountIntent.putExtra("mode", 0);
            amountIntent.putExtra("outlet_group", outletGroup);
            amountIntent.putExtra("isFavorite", false);
            amountIntent.putExtra("isNationalQr", false);
            startActivity(amountIntent);
        }
        finish();
    }

    public final void openDenominationSelect(String type, Outlet outlet) {
        // Does not finish by itself. Both callers in loadOutletAndOpen finish right after.
        SelectDenominationActivity.start(this, type, null, outlet, 0);
    }

    public static boolean isEntertainment(SplashActivity activity) {
        // A static, null-safe test on serviceName, used from inside the anonymous callback below.
        return activity.serviceName != null && activity.serviceName.equalsIgnoreCase("entertainment");
    }

    public final void loadOutletAndOpen(String entertainmentMerchant) {
        // The parameter is the outlet id to look up: the fixed "red_envelope" for fendatia,
        // otherwise the outletId from the link. Both loader fields must be set before subscribe.
        outletLoader.outletId = entertainmentMerchant;
        AppSession.getInstance().getCountryCode();
        outletLoader.countryCode = "PH";
        outletLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<Outlet>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<Outlet> response) {
                        Outlet outlet = response.value;
                        // Decides by the id of the returned outlet. For "red_envelope" it builds
                        // the red envelope order and starts the cash-out screen with it.
                        if (outlet.id.equals("red_envelope")) {
                            app.account.Order request = RedEnvelopeRequest.createRedEnvelope(outlet);
                            CashOutActivity.startCashOut(SplashActivity.this, "Ang Pao",
                                    "fendatia", request);
                            finish();

                        } else if (isEntertainment(SplashActivity.this)) {
                            if (serviceName.equalsIgnoreCase("entertainment")) {
                                openDenominationSelect("Entertainment", outlet);

                            } else {
                                openDenominationSelect("Game Credits", outlet);
                            }
                            finish();

                        } else {
                            // Any other outlet, as from a cash-out link with an outlet id, opens
                            // the cash-out amount screen. openCashOut finishes the splash.
                            openCashOut(outlet);
                        }
                    }

                    @Override
                    public void onError(Result.ErrorResult errorResult) {
                        // Any lookup failure, for cash-out, entertainment or fendatia alike, falls
                        // back to the cash-out listing, and openCashOut finishes the splash.
                        openCashOutStatic(SplashActivity.this, null);
                    }
                });
    }

    /**
     * Builds the analytics profile from stored session data and sends it. A signup session not yet
     * tracked is sent through WalletUtils.onUserLogin and then marked as tracked. Otherwise the profile goes to
     * CleverTap when a default instance exists.
     */
    public final void trackUserProfile() {
        AppSession clientManager = AppSession.getInstance();
        Traits profile = new Traits();

        String userId = clientManager.getUserId(this);
        profile.put("customerUserId", userId);
        String username = clientManager.getEmailOrPhone(this);
        profile.put("username", username);
        profile.put("signup_client", "android");

        // Presence is tested with getStoredEmail, but the value written comes from getEmail. It is
        // written both as the "email" trait and through putEmail.
        if (clientManager.getStoredEmail(this) != null) {
            String email = clientManager.getEmail();
            profile.put("email", email);
            profile.putEmail(clientManager.getEmail());
        }

        if (!TextUtils.isEmpty(clientManager.getPhone(this))) {
            profile.putPhone(clientManager.getPhone(this));
        }

        // Builds the full name from its parts. First "X" and last "Y" give "X Y". Only a last name
        // gives " Y" with a leading space, and neither gives an empty name, which is still sent.
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(clientManager.getFirstName(this))) {
            builder.append(clientManager.getFirstName(this));
            String firstName = clientManager.getFirstName(this);
            profile.put("first_name", firstName);
        }

        if (!TextUtils.isEmpty(clientManager.getLastName(this))) {
            builder.append(" ").append(clientManager.getLastName(this));
            String lastName = clientManager.getLastName(this);
            profile.put("last_name", lastName);
        }

        String name = builder.toString();
        profile.put("name", name);

        // Parses UTM data as &-separated key=value pairs. For example, "utm_source=a&utm_medium=b"
        // gives two traits. A pair with no value, such as "utm_source" or "utm_source=", splits to
        // one element, so reading index 1 throws. The catch then stores the whole string under
        // utm_data, and pairs already added stay. For "a=b=c" the key is a and the value is b.
        if (clientManager.getUtmData(this) != null &&
                !clientManager.getUtmData(this).trim().isEmpty()) {
            try {
                String[] utmPairs = clientManager.getUtmData(this).split("&");
                for (String pair : utmPairs) {
                    String[] keyValue = pair.split("=");
                    profile.put(keyValue[0], keyValue[1]);
                }
            } catch (Exception e) {
                String utmValue = clientManager.getUtmData(this);
                profile.put("utm_data", utmValue);
            }
        }

        String country = clientManager.currentLocation;
        profile.put("country", country);

        Date date = new Date(System.currentTimeMillis());
        // Formats in the device's default locale and time zone: an abbreviated month, the day, a
        // comma with no space before the year, and 24-hour time.
        SimpleDateFormat dating = new SimpleDateFormat("MMM dd,yyyy HH:mm");
        String lastLogin = dating.format(date);
        profile.put("last_login", lastLogin);

        Integer verificationLevel = clientManager.verificationLevel;
        profile.put("verification_level", verificationLevel);
        String createdInRegion = clientManager.createdInRegion;
        profile.put("created_in_region", createdInRegion);

        // Crashlytics identifies the user by the email or phone string, not by the user id.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(clientManager.getEmailOrPhone(this));

        // Replaces the session's preferences with this app's private USER_PREFS file before
        // reading the untracked-signup flag from it.
        clientManager.preferences = getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", MODE_PRIVATE);
        boolean isUntrackedSession = clientManager.preferences.getBoolean("IS_UNTRACKED_SIGNUP_SESSION", false);

        if (isUntrackedSession) {
            WalletUtils.onUserLogin(getApplicationContext(), clientManager.userId, profile);
            clientManager.setUntrackedSignupSession(false, this);
        } else {
            CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(getApplicationContext());
            if (cleverTapDefaultInstance != null) {
                cleverTapDefaultInstance.pushProfile(WalletUtils.sanitizeParams(profile));
            }
        }
        // Runs on both branches above, so Segment receives identify every time this method is
        // called.
        com.segment.analytics.Analytics.with(this).identify(clientManager.userId, profile, null);
    }

    public void initLoaders() {
        // Builds the seven loaders from the application's AppModule. Both outlet loaders share one
        // OutletApi, and each gets its own OutletMapper.
        AppModule clientFactory = getMainApp().getClientFactory();

        StatusApi cdnService = clientFactory.getCdnService();
        AsidesApi supportService = clientFactory.getSupportService();
        WalletApi assetService = clientFactory.getAssetService();
        CryptoApi searchService = clientFactory.getSearchService();
        OutletApi profileService = clientFactory.getNotificationService();
        // Two classes share the simple name AsideMapper. The one from app.mapper is fully
        // qualified and wrapped by the imported app.aside one.
        app.mapper.AsideMapper asideMapper = new app.mapper.AsideMapper(getResources());

        referralLoader = new AsideListLoader(supportService, new AsideMapper(asideMapper), "referrals");
        verificationLoader = new ComponentStatusTask(cdnService, new ComponentStatusMapper());
        configLoader = new AppStateTask(this);
        statusLoader = new AccountReadyTask(this);

        CryptoAccountsUseCase accountsUseCase = new CryptoAccountsUseCase(assetService, new AccountMapper(),
                new WalletConfigFactory(new CryptoInfoRepository(this), new CryptoDisclaimerFactory(getResources())));
        // The updater is attached before accountsUseCase is passed to MarketQuoteLoader.
        accountsUseCase.updater = new WalletUpdater(this);

        sessionLoader = new MarketQuoteLoader(assetService, searchService, new AccountMapper(), accountsUseCase);
        outletLoader = new OutletDetailsUseCase(profileService, new OutletMapper(new ProductDtoMapper()));
        cashInOutletLoader = new PayinOutletDetailsUseCase(profileService,
                new OutletMapper(new ProductDtoMapper()));
    }

    public final void fillSplashTexts() {
        // Appends rather than replaces. Callers invoke it only on a fresh or empty list, so each
        // round holds the seven ids once.
        splashTextIds.add(R.string.splash_text1);
        splashTextIds.add(R.string.splash_text2);
        splashTextIds.add(R.string.splash_text3);
        splashTextIds.add(R.string.splash_text4);
        splashTextIds.add(R.string.splash_text5);
        splashTextIds.add(R.string.splash_text6);
        splashTextIds.add(R.string.splash_text7);
    }

    public final int nextRandomTextId() {
        // Each text is shown once before the list is refilled
        if (splashTextIds.size() == 0) {
            fillSplashTexts();
        }

        // Draws and removes one remaining id. With seven ids, nextInt(7) returning 4 gives the
        // fifth id and leaves six. The eighth call refills the list, so the last text of one round
        // can repeat as the first of the next.
        Random random = new Random();
        int randomTextIndex = random.nextInt(splashTextIds.size());
        int returnValue = splashTextIds.get(randomTextIndex);
        splashTextIds.remove(randomTextIndex);
        return returnValue;
    }

    @Override
    public void showStep(int step) {
        // No dialog is built for an activity that is already finishing, so no window is attached
        // to a closing activity.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The retry reruns the step by number: 1 the status loader, 2 loadSession, 3
                // fetchReferralPromo, 5 and 6 the verification load, and 10 the config loader. Any
                // other number only dismisses the dialog.
                if (step == 1) {
                    statusLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                            new SplashSessionCallback(SplashActivity.this));

                } else if (step == 2) {
                    loadSession();

                } else if (step == 3) {
                    fetchReferralPromo();

                } else if (step == 5) {
                    // Needs deepLinkLoader from handleDeepLink. The call is the same for steps 5
                    // and 6.
                    deepLinkLoader.loadVerification(AppSession.getInstance().basicInfoSubmitted);

                } else if (step == 6) {
                    deepLinkLoader.loadVerification(AppSession.getInstance().basicInfoSubmitted);

                } else if (step == 10) {
                    configLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                            new SplashLoginCallback(SplashActivity.this));
                }
                // Dismisses after the retry has started, whichever step ran.
                errorDialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.visit_status_page), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                errorDialog.dismiss();
                // Dismisses the dialog and opens the status page through AppUtils.openUrl, with no
                // retry.
                AppUtils.openUrl(SplashActivity.this, "https://status.example/");
            }
        });

        builder.setMessage(getString(R.string.splash_connection_error));
        errorDialog = builder.create();
        errorDialog.show();
    }

    /** The name the splash callbacks use for showStep. */
    public final void showErrorDialog(int step) {
        showStep(step);
    }

    public final void fetchReferralPromo() {
        // ReferralPromoCallback stores the first key as promoImage and then calls routeToTarget.
        // On error it shows the step 3 dialog, whose retry calls this method again.
        referralLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ReferralPromoCallback(this));
    }

    @Override
    public void showProgress(boolean showProgress) {
        // no-op
    }

    public final void openOnboarding() {
        // Opens onboarding with the session PIN and finishes the splash.
        Intent intent = new Intent(this, OnboardingActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }

    /**
     * Routes the launch intent's deep link, or starts the regular launch flow when there is none.
     */
    public static void handleDeepLink(SplashActivity activity) {
        // getDataString is null when the launch intent has no URI. That case, and a blank one,
        // takes the last else below, which runs the regular verification flow.
        String dataString = activity.getIntent().getDataString();
        if (dataString != null && !TextUtils.isEmpty(dataString.trim())) {
            String[] segments = dataString.split("\\?")[0].split("/");
            // App-scheme links carry the target in the third path segment, web links in the fourth
            int index;
            if (segments[0].equals("coins:")) {
                index = 2;
            } else {
                index = 3;
            }
            // Tested before the length check. A "bitcoin:" URI has no slashes, splits to one
            // element, and would otherwise count as too short.
            if (dataString.startsWith("bitcoin:")) {
                activity.openSendBitcoin();
            } else if (index >= segments.length) {
                com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(activity);
                Properties properties = new Properties();
                properties.put("link", dataString);
                Integer linkIndex = index;
                properties.put("index", linkIndex);
                analytics.track("debug_splash-redirect", properties, null);
                activity.deepLinkLoader = new AddressPresenter(activity, activity.splashViewModel);
                activity.deepLinkLoader.loadVerification(AppSession.getInstance().basicInfoSubmitted);
            } else if (segments[index].equalsIgnoreCase("limits")) {
                // Opens VerificationActivity directly, with no session or wallet step.
                Intent intent = new Intent(activity, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                activity.startActivity(intent);
                activity.finish();
            } else if (segments[index].equalsIgnoreCase("wu")) {
                // The Western-Union-style receive screen opens here with extra_type 0, while
                // openCashIn uses 1 for deposit outlets.
                Intent intent = new Intent(activity, TorbeTiaReceiveActivity.class);
                intent.putExtra("extra_type", 0);
                intent.putExtra("pin", AppSession.getInstance().pin);
                activity.startActivity(intent);
                activity.finish();
            } else if (!segments[index].equalsIgnoreCase("mobile") && !segments[index].equalsIgnoreCase("verification")
                    && !segments[index].equalsIgnoreCase("invite") && !segments[index].equalsIgnoreCase("beep")
                    && !segments[index].equalsIgnoreCase("travel") && !segments[index].equalsIgnoreCase("giftcards")
                    && !segments[index].equalsIgnoreCase("fendatia") && !segments[index].equalsIgnoreCase("red")
                    && !segments[index].equalsIgnoreCase("r") && !segments[index].equalsIgnoreCase("entertainment")
                    && !segments[index].equalsIgnoreCase("send") && !segments[index].equalsIgnoreCase("receive")
                    && !segments[index].equalsIgnoreCase("settings") && !segments[index].equalsIgnoreCase("mobileverif")
                    && !segments[index].equalsIgnoreCase("emailverif") && !segments[index].equalsIgnoreCase("shopee")
                    && !segments[index].equalsIgnoreCase("helpcenter")) {
                // bills-payment, prepaid-load, cash-out, cash-in, convert and charts go to the
                // else branch, which waits for loaded wallets before routing. "convert" is
                // compared with equals here and further down, so only lower-case "convert"
                // matches.
                if (!segments[index].equalsIgnoreCase("bills-payment") && !segments[index].equalsIgnoreCase("prepaid-load")
                        && !segments[index].equalsIgnoreCase("cash-out") && !segments[index].equalsIgnoreCase("cash-in")
                        && !segments[index].equals("convert") && !segments[index].equalsIgnoreCase("charts")) {
                    if (segments[index].equalsIgnoreCase("game-credits")) {
                        // Opens the game-credits listing with a custom-category outlet type and a
                        // slide-in transition. routeToTarget is never reached.
                        activity.serviceName = segments[index];
                        Intent intent = new Intent(activity, PelbeTecListingActivity.class);
                        intent.putExtra("outletType", "CUSTOM_CATEGORY");
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        activity.finish();
                    } else if (segments[index].equalsIgnoreCase("favorites")) {
                        // A following segment replaces the name. ".../favorites/bill" becomes
                        // "bill", which opens the favorites list in mode 3.
                        // ".../favorites/settings" opens settings. A bare ".../favorites" stays
                        // "favorites". Routing happens without loading wallets.
                        activity.serviceName = segments[index];
                        int next = index + 1;
                        if (segments.length > next && segments[next] != null) {
                            activity.serviceName = segments[next];
                        }
                        activity.routeToTarget();
                    } else if (segments[index].equalsIgnoreCase("app")) {
                        int next = index + 1;
                        if (segments.length > next && segments[next] != null) {
                            activity.serviceName = segments[next];
                            if (activity.serviceName.equalsIgnoreCase("cash-out")
                                    || activity.serviceName.equalsIgnoreCase("cash-in")) {
                                int outletIndex = next + 1;
                                if (segments.length > outletIndex && segments[outletIndex] != null) {
                                    activity.outletId = segments[outletIndex];
                                }
                            }
                        }
                        // Every "app" link routes like the same service without the prefix; a
                        // missing or unknown service opens nothing and finishes in routeToTarget.
                        if (WalletCache.getInstance().isLoaded()) {
                            activity.routeToTarget();
                        } else {
                            activity.loadSession();
                        }
                    } else if (segments[index].equalsIgnoreCase("rewards")) {
                        // missions and any unknown reward route at once. referrals waits for the
                        // promo lookup only while promoImage is still null.
                        int next = index + 1;
                        if (segments.length > next && segments[next] != null) {
                            activity.serviceName = segments[next];
                            if (activity.serviceName.equalsIgnoreCase("missions")) {
                                activity.routeToTarget();
                            } else if (activity.serviceName.equalsIgnoreCase("referrals")) {
                                // Referrals need the promo image. When it is missing it is fetched
                                // first, and ReferralPromoCallback routes once the lookup answers.
                                if (activity.promoImage == null) {
                                    activity.fetchReferralPromo();
                                } else {
                                    activity.routeToTarget();
                                }
                            } else {
                                // An unknown reward opens nothing and finishes in routeToTarget.
                                activity.routeToTarget();
                            }
                        } else {
                            // A rewards link without a reward opens nothing and finishes there too.
                            activity.routeToTarget();
                        }
                    } else if (segments[index].equalsIgnoreCase("payment")) {
                        // Only "payment/request/<id>" opens anything: the request details screen
                        // with that id.
                        int next = index + 1;
                        if (segments.length > next && segments[next] != null) {
                            activity.serviceName = segments[next];
                            if (activity.serviceName.equalsIgnoreCase("request")) {
                                int requestIndex = next + 1;
                                if (segments.length > requestIndex && segments[requestIndex] != null) {
                                    String requestId = segments[requestIndex];
                                    Intent intent = new Intent(activity, PaymentRequestDetailsActivity.class);
                                    intent.putExtra("requestId", requestId);
                                    intent.putExtra("pin", AppSession.getInstance().pin);
                                    activity.startActivity(intent);
                                }
                            }
                        }
                        // Every "payment" link finishes here, even when no request id follows or
                        // the target is unknown and nothing was opened.
                        activity.finish();
                    } else if (segments[0].equals("coins:")) {
                        // An app-scheme link whose target is not recognized opens the send-bitcoin
                        // screen with the same URI.
                        activity.openSendBitcoin();
                    } else {
                        // A web link to an unknown page opens nothing and finishes.
                        activity.finish();
                    }
                } else {
                    activity.serviceName = segments[index];
                    if (segments[index].equals("convert")) {
                        int next = index + 1;
                        if (segments.length > next && segments[next] != null) {
                            activity.conversionString = segments[next];
                        }
                    }
                    if (segments[index].equals("charts")) {
                        int next = index + 1;
                        if (segments.length > next && segments[next] != null) {
                            activity.chartPair = segments[next];
                        }
                    }
                    if (activity.serviceName.equalsIgnoreCase("cash-out")
                            || activity.serviceName.equalsIgnoreCase("cash-in")) {
                        int next = index + 1;
                        if (segments.length > next && segments[next] != null) {
                            activity.outletId = segments[next];
                        }
                    }
                    // Same wallet-cache gate as the "app" prefix. routeToTarget runs either at
                    // once or after loadSession succeeds.
                    if (WalletCache.getInstance().isLoaded()) {
                        activity.routeToTarget();
                    } else {
                        activity.loadSession();
                    }
                }
            } else {
                if (segments[index].equalsIgnoreCase("red") || segments[index].equalsIgnoreCase("r")) {
                    int next = index + 1;
                    if (segments.length > next && segments[next] != null) {
                        activity.fendaTiaCode = segments[next];
                    }
                }
                // The next segment becomes the outlet id. routeToTarget then looks it up through
                // loadOutletAndOpen.
                if (segments[index].equalsIgnoreCase("entertainment")) {
                    int next = index + 1;
                    if (segments.length > next && segments[next] != null) {
                        activity.outletId = segments[next];
                    }
                }
                // The next segment becomes extraParam. For send and receive it names the wallet;
                // for helpcenter only "chooseissue" opens a screen.
                if (segments[index].equalsIgnoreCase("helpcenter") || segments[index].equalsIgnoreCase("send")
                        || segments[index].equalsIgnoreCase("receive")) {
                    int next = index + 1;
                    if (segments.length > next && segments[next] != null) {
                        activity.extraParam = segments[next];
                    }
                }
                // The name is stored last, after its extras, and routing follows at once without
                // the wallet-cache check.
                activity.serviceName = segments[index];
                activity.routeToTarget();
            }
        } else {
            activity.deepLinkLoader = new AddressPresenter(activity, activity.splashViewModel);
            AddressPresenter presenter = activity.deepLinkLoader;
            // Only this no-link path sets isSubmitting before loading verification. The
            // too-short-link path leaves it unset.
            presenter.isSubmitting = true;
            presenter.loadVerification(AppSession.getInstance().basicInfoSubmitted);
        }
    }

    /**
     * Each static helper from here to the end forwards to the instance method with the same name
     * minus the Static suffix. loadOutletAndOpen's error handler calls openCashOutStatic.
     */
    public static void openCashInStatic(SplashActivity activity, Outlet outlet) {
        activity.openCashIn(outlet);
    }

    public static void openCashOutStatic(SplashActivity activity, Outlet outlet) {
        activity.openCashOut(outlet);
    }

    public static void loadSessionStatic(SplashActivity activity) {
        activity.loadSession();
    }

    public static void loadAfterDelayStatic(SplashActivity activity) {
        activity.loadAfterDelay();
    }

    public static void showUpdateAppDialogStatic(SplashActivity activity) {
        activity.showUpdateAppDialog();
    }

    public static void trackUserProfileStatic(SplashActivity activity) {
        activity.trackUserProfile();
    }

    public static void openOnboardingStatic(SplashActivity activity) {
        activity.openOnboarding();
    }

    public static void routeToTargetStatic(SplashActivity activity) {
        activity.routeToTarget();
    }

    public static void fetchReferralPromoStatic(SplashActivity activity) {
        activity.fetchReferralPromo();
    }
}
