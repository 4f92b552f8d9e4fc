/*
 * Shows the signed-in user's verification progress (email, phone, identity, selfie, address,
 * business) and their cash-in and cash-out limits, and launches the screen for each step that is
 * still open. onCreate wires views, three permission controllers and the limit toggles, and builds
 * the presenter that loads the identity verification. Loaders created in initListeners fetch each
 * status in the background and post results to the main thread; onResume reloads them on every
 * visit. Identity results arrive through navigateTo, which re-applies the stored selfie and
 * address statuses. Request codes link permission results (1, 2, 5) and activity results (6, 7)
 * back to the step that asked, and every alert shares the single errorDialog field.
 */
package com.braletix.coinsapp.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.kyc.addressverif.AddressVerificationActivity;
import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.settings.stopchange.StopChangeActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import wallet.util.WalletUtils;

import app.auth.tasks.ActivityLimitsTask;
import app.auth.tasks.SendConfirmationTask;
import app.auth.tasks.UserInfoLoadTask;
import app.auth.tasks.StringLoaderTask;
import app.auth.tasks.TextLoaderTask;
import app.auth.tasks.TokenFetchTask;
import app.auth.tasks.UpdateRequestsChecker;
import app.navigation.SessionAwareNavigator;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.base.task.BaseRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.base.MessageActivity;
import kyc.notification.KycActionCard;
import kyc.notification.KycCard;
import kyc.notification.KycCardManager;
import app.limits.dialog.RestrictLimitsDialog;
import app.ui.handlers.FontSpan;
import shared.wallet.app.screens.LimitsTransactionsClickListener;
import app.ui.handlers.ProceedToSelfieDialogFragment;
import shared.wallet.app.screens.RequirementsDialogFragment;
import app.ui.handlers.ResendEmailCallback;
import app.ui.handlers.ScrollToFooterRunnable;
import app.ui.handlers.ScrollToTopRunnable;
import app.ui.handlers.ScrollToLevel3Runnable;
import app.ui.handlers.VerificationRefreshCallback;
import app.ui.handlers.VerificationStatusCallback;
import app.config.AppUtils;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.IdVerifNavigator;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.KycNavigator;
import app.kyc.flow.KycProcessor;
import app.kyc.flow.VerificationPresenter;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.mapping.VerificationStatusMapper;
import app.kyc.domain.KycStatus;
import app.kyc.domain.VerificationStatusRepository;
import app.kyc.userinfo.BasicUserInfoPresenter;
import app.kyc.userinfo.BasicUserInfoViewModel;
import app.account.AddressVerification;
import app.account.BusinessVerificationChecker;
import app.account.ChangeRequest;
import app.account.SelfieUploader;
import app.mobile.core.account.AppSession;
import app.auth.AppConfig;
import app.verification.KycVerification;
import app.network.callback.Callbacks;
import app.network.callback.RequestCallbacks;
import app.auth.ApiErrorResponse;
import app.pricing.Invoice;
import app.pricing.PriceInfo;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import com.devspark.appmsg.AppMsg;

/**
 * Identity results reach the screen through the overrides navigateTo, setLoading and
 * showNetworkError; IdentityVerificationCallback below calls the first and last of these. Every
 * other section is driven by the loaders created in initListeners.
 */
public class VerificationActivity extends MessageActivity implements KycNavigator {

  public LayoutInflater inflater;
  public ScrollView scrollView;
  public TextView verifText1;
  public TextView verifText2;
  public Button primaryButton;
  public Button secondaryButton;
  public SelfieUploader kycInfo;
  public AddressVerification addressInfo;
  public BusinessVerificationChecker emailInfo;
  public KycVerification identityVerification;
  public UserInfoLoadTask emailPhoneLoader;
  public UpdateRequestsChecker profileLoader;
  public StringLoaderTask selfieStatusLoader;
  public TextLoaderTask addressStatusLoader;
  public TokenFetchTask businessStatusLoader;
  public SendConfirmationTask emailResender;
  public ActivityLimitsTask limitsLoader;
  public Button identityButton;
  public Button selfieButton;
  public Button addressButton;
  public Button businessButton;
  /**
   * Read by onActivityResult after the identity screen returns OK: while true, the user is offered
   * the selfie step next. It starts true, becomes false once the selfie is approved or pending,
   * and becomes true again when the selfie is rejected or has any other status.
   */
  public boolean needsSelfie;
  public TextView levelNameText;
  public ProgressDialog resendDialog;
  public ProgressBar emailProgress;
  public ProgressBar phoneProgress;
  public ProgressBar identityProgress;
  public ProgressBar selfieProgress;
  public ProgressBar addressProgress;
  public ProgressBar businessProgress;
  /**
   * Chooses which contact button is primary: true puts email in the first row, false puts phone
   * there. markPrimaryComplete and markSecondaryComplete both read it to decide whether Level 1
   * gets its check.
   */
  public boolean emailFirst;
  public Button cashInButton;
  public Button cashOutButton;
  public Button dailyButton;
  public Button monthlyButton;
  public Button annualButton;
  public TextView cashInHeader;
  public TextView cashOutHeader;
  /**
   * Key into usageByPeriod, set by the cash-in and cash-out toggles to "fiat_deposit" or
   * "fiat_withdrawal".
   */
  public String cashFlow;
  /**
   * Key into limitLevels: "daily", "monthly", "annual", or empty until loadLimits picks one. While
   * it is empty, renderLimitLevels finds no rows.
   */
  public String limitPeriod;
  public TextView fullLimitsLink;
  public TextView increaseLimitsLink;
  /**
   * Holds whichever alert was shown last, because every dialog builder here assigns to it. The
   * status loaders check isShowing on it, so several failing requests produce one error dialog
   * instead of a stack of them.
   */
  public AlertDialog errorDialog;
  /**
   * Limit rows keyed by period, taken from the static WalletUtils.priceRecords after a successful
   * limits load.
   */
  public HashMap<String, LinkedList<Invoice>> limitLevels;
  public LinearLayout usageContainer;
  /**
   * Per-period usage lists keyed by cash flow, taken from WalletUtils.priceInfos after the limits
   * load.
   */
  public HashMap<String, LinkedList<PriceInfo>> usageByPeriod;
  public TextView level1Text;
  public TextView level2Text;
  public TextView level3Text;
  public TextView businessLevelText;
  public TextView customLimitsText;
  public TextView rejectIdentityText;
  public TextView rejectSelfieText;
  public TextView rejectAddressText;
  public TextView rejectBusinessText;
  public ViewGroup limitsTable;
  public View limitsTableHeader;
  public TextView limitsHeader;
  /**
   * Built as a VerificationPresenter and cast back to that type in loadIdentityVerification and
   * onDestroy. Assigning a different KycProcessor here would make those casts throw.
   */
  public KycProcessor limitsController;
  public Callbacks verificationPresenter;
  public PermissionController selfieAction;
  public PermissionController identityAction;
  public PermissionController addressAction;
  /**
   * The last statuses returned by the selfie and address loaders. navigateTo re-applies them, so
   * an identity result that arrives after them leaves those rows consistent.
   */
  public String selfieStatus;
  public String addressStatus;
  /**
   * True while an identity request is outstanding. onIdRequested checks it so that repeated taps
   * do not start a second load; navigateTo and showNetworkError clear it.
   */
  public boolean awaitingIdentity;
  /**
   * Set when the user asks for the ID step before the verification has loaded. navigateTo then
   * carries on into the ID flow as if startIdOnCreate were set, and afterwards resets this flag to
   * false.
   */
  public boolean identityRequested;

  public ProgressDialog loadingDialog;
  public boolean startNewOrDraft;
  /**
   * Comes from the EXTRA_IS_FROM_WU intent extra. When set, navigateTo marks each loaded
   * verification as rejected.
   */
  public boolean fromWu;

  public ViewGroup notificationsContainer;
  public KycCardManager notificationsManager;
  /**
   * Passed to the selfie, ID and address screens. It is set from the intent and overwritten by the
   * update and rejected click handlers according to the kyc_refresh flags.
   */
  public boolean isKycRefresher;
  public IdVerifNavigator identityIntentBuilder;
  /**
   * These three intent flags open a single step as soon as its status is known. The selfie and
   * address variants finish this activity when that step returns.
   */
  public boolean startIdOnCreate;
  public ProgressDialog identityDialog;
  public boolean startSelfieOnCreate;
  public boolean startAddressOnCreate;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verification);
    Analytics.with(this).screen(null, "VerificationActivity", null, null);

    SelfieViewModelFactory viewModelFactory = new SelfieViewModelFactory(getApplication());
    // The factory is reused for VerificationViewModel below, so both view models are scoped to
    // this activity and survive configuration changes.
    BasicUserInfoViewModel presenter =
        new ViewModelProvider(this, viewModelFactory).get(BasicUserInfoViewModel.class);
    verificationPresenter = new BasicUserInfoPresenter(presenter);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    SpannableString s = new SpannableString("Limits & Verifications");
    s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    actionBar.setTitle(s);
    // Loaded once and applied to the six verification buttons below; the file name must exist
    // under assets/fonts or createFromAsset throws.
    final Typeface typeface =
        Typeface.createFromAsset(getAssets(), "fonts/" + "Roboto-Light.ttf");
    inflater = LayoutInflater.from(this);
    awaitingIdentity = false;
    identityRequested = false;
    startNewOrDraft = false;
    scrollView = findViewById(com.appsflyer.R.id.scrollView);

    verifText1 = findViewById(R.id.emailOrPhoneVerifText1);
    verifText2 = findViewById(R.id.emailOrPhoneVerifText2);
    identityButton = findViewById(R.id.identityVerificationButton);
    selfieButton = findViewById(R.id.selfieVerificationButton);
    addressButton = findViewById(R.id.addressVerificationButton);
    businessButton = findViewById(R.id.businessVerificationButton);
    levelNameText = findViewById(R.id.levelName);
    TextView idVerifyNote = findViewById(R.id.idVerifyNote);
    emailProgress = findViewById(R.id.emailProgress);
    phoneProgress = findViewById(R.id.phoneProgress);
    identityProgress = findViewById(R.id.identityProgress);
    selfieProgress = findViewById(R.id.selfieProgress);
    addressProgress = findViewById(R.id.addressProgress);
    businessProgress = findViewById(R.id.businessProgress);
    usageContainer = findViewById(R.id.usageContainer);
    cashInButton = findViewById(R.id.limitsCashInButton);
    cashOutButton = findViewById(R.id.limitsCashOutButton);
    dailyButton = findViewById(R.id.limitsDaily);
    monthlyButton = findViewById(R.id.limitsMonthly);
    annualButton = findViewById(R.id.limitsAnnual);
    cashInHeader = findViewById(R.id.headerCashin);
    cashOutHeader = findViewById(R.id.headerCashout);
    level1Text = findViewById(R.id.level1);
    level2Text = findViewById(R.id.level2);
    level3Text = findViewById(R.id.level3);
    businessLevelText = findViewById(R.id.levelBusiness);
    customLimitsText = findViewById(R.id.applyCustomLimits);
    TextView rejectEmailText = findViewById(R.id.rejectEmailText);
    TextView rejectPhoneText = findViewById(R.id.rejectPhoneText);
    rejectIdentityText = findViewById(R.id.rejectIdentityText);
    rejectSelfieText = findViewById(R.id.rejectSelfieText);
    rejectAddressText = findViewById(R.id.rejectAddressText);
    rejectBusinessText = findViewById(R.id.rejectBusinessText);
    limitsTable = findViewById(R.id.limitsTable);

    // Assumes a selfie is still needed until a loaded status or the session says otherwise.
    needsSelfie = true;
    emailFirst = true;
    Button emailVerificationButton = findViewById(R.id.emailVerificationButton);
    Button phoneVerificationButton = findViewById(R.id.phoneVerificationButton);

    emailVerificationButton.setTypeface(typeface);
    phoneVerificationButton.setTypeface(typeface);
    identityButton.setTypeface(typeface);
    selfieButton.setTypeface(typeface);
    addressButton.setTypeface(typeface);
    businessButton.setTypeface(typeface);

    // Selfie step: the rationale is anchored to the selfie button, the state is a camera
    // permission check, and a grant opens the selfie screen. The request logs an analytics step
    // and uses code 5, which onRequestPermissionsResult routes back to this controller.
    selfieAction = new PermissionController(new CameraPermissionRationale(selfieButton),
        new PermissionHandler() {
          @Override public PermissionState getPermissionState() {
            return WalletUtils.checkCameraPermission((Activity) VerificationActivity.this);
          }

          @Override public void onGranted() {
            startSelfieActivity();
          }

          @Override public void requestPermission() {
            Analytics analytics = Analytics.with(VerificationActivity.this);
            Properties properties = new Properties();
            final String userId = AppSession.getInstance().getUserId(VerificationActivity.this);
            properties.put("User ID", userId);
            properties.put("Category", "KYC Selfie");
            properties.put("Label", "Selfie Camera requested");
            properties.put("Step", "2");
            analytics.track("KYC Selfie Step", properties, null);

            WalletUtils.requestCameraPermission(VerificationActivity.this, 5);
          }
        });

    // ID step, gated on read-storage permission with request code 1. onGranted dereferences
    // identityVerification, so it depends on navigateTo having stored one first; onIdRequested
    // loads the verification when it is still null.
    identityAction = new PermissionController(new ReadStorageRationale(identityButton),
        new PermissionHandler() {
          @Override public PermissionState getPermissionState() {
            return WalletUtils.checkReadStoragePermission(VerificationActivity.this);
          }

          @Override public void onGranted() {
            if (isKycRefresher) {
              identityVerification.isDuplicate = true;
            }

            // The navigator chooses the next ID screen from the current verification. Its result
            // returns under code 6, where onActivityResult may chain into the selfie prompt.
            final Intent tabs = identityIntentBuilder.resolveNextScreen(identityVerification,
                VerificationActivity.this);
            tabs.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(tabs, 6);
          }

          @Override public void requestPermission() {
            WalletUtils.requestReadStoragePermission(VerificationActivity.this, 1);
          }
        });

    // Address step, using the same read-storage check with request code 2; a grant opens the
    // address screen.
    addressAction = new PermissionController(new ReadStorageRationale(addressButton),
        new PermissionHandler() {
          @Override public PermissionState getPermissionState() {
            return WalletUtils.checkReadStoragePermission(VerificationActivity.this);
          }

          @Override public void onGranted() {
            openAddressVerification();
          }

          @Override public void requestPermission() {
            WalletUtils.requestReadStoragePermission(VerificationActivity.this, 2);
          }
        });

    TextView limitsTransactionsLink = findViewById(R.id.limitsTransactionsLink);
    SpannableString spannableString2 =
        new SpannableString("Learn how your cash in and cash out limits are tracked here");
    ForegroundColorSpan fcsRed =
        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.estimate_delivery));
    StyleSpan bss = new StyleSpan(Typeface.BOLD);
    // colour and bold the trailing word "here"
    spannableString2.setSpan(fcsRed, 55, 59, 0);
    spannableString2.setSpan(bss, 55, 59, 0);
    limitsTransactionsLink.setText(spannableString2);
    ContextCompat.getColor(this, R.color.ripple);
    AppUtils.setRipple(limitsTransactionsLink);
    limitsTransactionsLink.setOnClickListener(new LimitsTransactionsClickListener(this));

    cashFlow = "fiat_deposit";
    // Left empty until loadLimits selects a default period, so the first render before the data
    // arrives shows an empty table.
    limitPeriod = "";

    if (cashFlow.equals("fiat_deposit")) {
      cashInButton.setSelected(true);
      cashOutButton.setSelected(false);
    } else if (cashFlow.equals("fiat_withdrawal")) {
      cashInButton.setSelected(false);
      cashOutButton.setSelected(true);
    }

    // The cash-flow toggles change only the usage list. The levels table is keyed by period and is
    // not redrawn.
    cashInButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cashFlow = "fiat_deposit";
        cashInButton.setSelected(true);
        cashOutButton.setSelected(false);

        renderLimitUsage();
      }
    });

    cashOutButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cashFlow = "fiat_withdrawal";
        cashInButton.setSelected(false);
        cashOutButton.setSelected(true);

        renderLimitUsage();
      }
    });

    // The period toggles redraw only the levels table. Each handler clears the other two
    // selections, so exactly one period stays selected after a tap.
    dailyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dailyButton.setSelected(true);
        monthlyButton.setSelected(false);
        annualButton.setSelected(false);

        limitPeriod = "daily";
        renderLimitLevels();
      }
    });

    monthlyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dailyButton.setSelected(false);
        monthlyButton.setSelected(true);
        annualButton.setSelected(false);

        limitPeriod = "monthly";
        renderLimitLevels();
      }
    });

    annualButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dailyButton.setSelected(false);
        monthlyButton.setSelected(false);
        annualButton.setSelected(true);

        limitPeriod = "annual";
        renderLimitLevels();
      }
    });

    // Puts phone first when the email is unusable. For example, a mobile-only account makes
    // isEmailInvalid true, so emailFirst is false, the first row reads "Phone Verification", and
    // primaryButton becomes the phone button.
    emailFirst = !isEmailInvalid();
    if (emailFirst) {
      verifText1.setText("Email Verification");
      verifText2.setText("Phone Verification");
    } else {
      verifText1.setText("Phone Verification");
      verifText2.setText("Email Verification");
    }

    // toggleEmailLoading and togglePhoneLoading act on primaryButton and secondaryButton, so they
    // affect whichever button holds each role.
    primaryButton = emailFirst ? emailVerificationButton : phoneVerificationButton;
    secondaryButton = emailFirst ? phoneVerificationButton : emailVerificationButton;
    fullLimitsLink = findViewById(R.id.fullLimitsText);

    fullLimitsLink.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showOpenLimitsDialog(getString(R.string.open_limits_browser));
      }
    });
    increaseLimitsLink = findViewById(R.id.increaseLimitsText);
    increaseLimitsLink.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showRequirements();
      }
    });
    // The feature flag is cached on the AppConfig singleton and re-read from preferences only
    // while it is false. Once it is true, it stays true for the rest of the process without
    // another read.
    AppConfig config = AppConfig.getInstance();
    if (!config.enableActivityMonitor) {
      config.preferences =
          getSharedPreferences("com.braletix.asia.coinslibrary.FEATURE_PREFS", MODE_PRIVATE);
      config.enableActivityMonitor =
          config.preferences.getBoolean("ENABLE_ACTIVITY_MONITOR", false);
    }

    // With monitoring on, loadLimits fills the table behind a progress dialog; otherwise the
    // table, its headers and the increase link are hidden.
    if (config.enableActivityMonitor) {
      loadLimits();
    } else {
      limitsHeader = findViewById(R.id.limitsHeader);
      limitsTableHeader = findViewById(R.id.limitsTableHeader);
      limitsTable.setVisibility(View.GONE);
      increaseLimitsLink.setVisibility(View.GONE);
      limitsHeader.setVisibility(View.GONE);
      limitsTableHeader.setVisibility(View.GONE);
    }

    // Loads an existing verification by default. Starting with a new or draft ID, or a full KYC
    // refresh from the session, switches that off.
    VerificationViewModel idViewModel =
        new ViewModelProvider(VerificationActivity.this, viewModelFactory).get(
            VerificationViewModel.class);
    idViewModel.setLoadExisting(true);
    VerificationRepositoryAdapter verificationProcessor =
        new VerificationRepositoryAdapter(idViewModel);
    startNewOrDraft =
        getIntent().getBooleanExtra("EXTRA_START_NEW_OR_DRAFT_ID_VERIF", false);
    fromWu = getIntent().getBooleanExtra("EXTRA_IS_FROM_WU", false);
    startIdOnCreate =
        getIntent().getBooleanExtra("startIdVerificationOnCreate", false);
    isKycRefresher = getIntent().getBooleanExtra("KYC_REFRESHER", false);
    if (startIdOnCreate) {
      if (startNewOrDraft) {
        idViewModel.setLoadExisting(false);
      }
      // navigateTo dismisses this dialog when the identity result arrives, because startIdOnCreate
      // is true.
      identityDialog =
          ProgressDialog.show(VerificationActivity.this, null, "Loading identity verification...");
    }
    if (AppSession.getInstance().fullKycRefresh) {
      idViewModel.setLoadExisting(false);
    }
    // The presenter combines the ID view model adapter with a status repository built on the
    // profile service; loadIdentityVerification observes that repository.
    limitsController = new VerificationPresenter(this, verificationProcessor,
        new VerificationStatusRepository(getAppInstance().getUserData()
            .getProfileService(),
            new VerificationStatusMapper()));
    identityIntentBuilder = new IdVerifNavigator();

    startAddressOnCreate =
        getIntent().getBooleanExtra("startAddressVerificationOnCreate", false);
    startSelfieOnCreate = getIntent().getBooleanExtra("startSelfieOnCreate", false);
    // Asks for camera permission straight away. onActivityResult code 7 then finishes the
    // activity, whatever the result.
    if (startSelfieOnCreate) {
      selfieAction.checkPermission();
    }

    customLimitsText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Category 1 is custom limits. When showRestrictUpgrade shows its dialog, it returns true
        // and the browser is not opened.
        if (!showRestrictUpgrade(1)) {
          final Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://app.examplepay.example/welcome/custom_limits"));
          startActivity(intent);
        }
      }
    });
    // Kept hidden until navigateTo decides whether a prompt or notification card applies.
    notificationsContainer = findViewById(R.id.notificationsContainer);
    notificationsContainer.setVisibility(View.GONE);
    notificationsManager = new KycCardManager(this, notificationsContainer);
  }

  /**
   * Creates the status holders and their loaders. selfieStatusLoader, addressStatusLoader and
   * businessStatusLoader share kycInfo, addressInfo and emailInfo, whose reject comments and
   * selfieId are read later. onResume subscribes profileLoader and the status loaders without null
   * checks, so this must run before onResume.
   */
  @Override public void initListeners() {
    kycInfo = new SelfieUploader();
    addressInfo = new AddressVerification();
    emailInfo = new BusinessVerificationChecker();
    emailPhoneLoader = new UserInfoLoadTask(this);
    profileLoader = new UpdateRequestsChecker();
    selfieStatusLoader = new StringLoaderTask(this, kycInfo);
    addressStatusLoader = new TextLoaderTask(this, addressInfo);
    businessStatusLoader = new TokenFetchTask(this, emailInfo);
    emailResender = new SendConfirmationTask();
    limitsLoader = new ActivityLimitsTask(this);
  }

  @Override public void initViews() {
  }

  /**
   * Swaps the identity spinner and button so that exactly one of them is visible.
   */
  @Override public void setLoading(boolean isLoading) {
    identityProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    identityButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
  }

  /**
   * Rebuilds the usage list from usageByPeriod for the selected cash flow, one inflated row per
   * period.
   */
  public void renderLimitUsage() {
    usageContainer.removeAllViews();

    // Missing data or a missing cash-flow key leaves the container empty, because it was cleared
    // first.
    if (usageByPeriod == null) return;
    if (cashFlow == null) return;
    if (!usageByPeriod.containsKey(cashFlow)) return;
    LinkedList<PriceInfo> byPeriod = usageByPeriod.get(cashFlow);

    for (PriceInfo usage : byPeriod) {
      View view = inflater.inflate(R.layout.item_usage, null);

      TextView periodText = view.findViewById(R.id.period);
      TextView remainingText = view.findViewById(R.id.remainingText);
      ProgressBar bar = view.findViewById(R.id.remainingBar);

      // An unrecognised description leaves the period label as inflated.
      if (usage.description.equals("daily")) {
        periodText.setText(R.string.limits_daily);
      } else if (usage.description.equals("monthly")) {
        periodText.setText(R.string.limits_monthly);
      } else if (usage.description.equals("annual")) {
        periodText.setText(R.string.limits_annual);
      }

      // A known price gives a bar with max equal to the price and progress equal to the remaining
      // total; intValue truncates fractions. For example, price 50000 and total 12500.50 give
      // progress 12500 and the text "<currency> 12,500.5 remaining". A null price shows a full bar
      // labelled Unlimited.
      if (usage.price != null) {
        bar.setMax(usage.price.intValue());
        if (usage.getTotal() != null) {
          bar.setProgress(usage.getTotal().intValue());
        }
        DecimalFormat decim = new DecimalFormat("#,###,###.##");

        remainingText.setText(usage.currency + " " + decim.format(
            usage.getTotal().stripTrailingZeros()) + " remaining");
      } else {
        bar.setMax(100);
        bar.setProgress(100);
        remainingText.setText("Unlimited");
      }

      usageContainer.addView(view);
    }
  }

  /**
   * Rebuilds the levels table for limitPeriod and works out the level name shown at the top of the
   * screen.
   */
  public void renderLimitLevels() {
    limitsTable.removeAllViews();

    DecimalFormat decim = new DecimalFormat("#,###,###.##");

    String customDescription = "";
    boolean level4 = false;

    // With no data for the period, no rows are added, and the name falls back to the session
    // verification level.
    if (limitLevels != null && limitLevels.containsKey(limitPeriod)) {
      LinkedList<Invoice> limits = limitLevels.get(limitPeriod);
      if (limits != null && limits.size() > 0) {
        Invoice headerInvoice = limits.get(0);
        // The headers take their suffix from the first row's note and are filled only while empty,
        // so the first period rendered sets them for the life of the screen.
        if (TextUtils.isEmpty(cashInHeader.getText())) {
          cashInHeader.setText("Cash In (" + headerInvoice.note + ")");
        }
        if (TextUtils.isEmpty(cashOutHeader.getText())) {
          cashOutHeader.setText("Cash Out (" + headerInvoice.note + ")");
        }
        for (Invoice invoice : limits) {
          View view = inflater.inflate(R.layout.item_limits, null);

          TextView levelText = view.findViewById(R.id.levelText);
          TextView buyText = view.findViewById(R.id.buyLimitText);
          TextView sellText = view.findViewById(R.id.sellLimitText);

          levelText.setText(invoice.id);
          if (invoice.id.equals("Level 4")) {
            level4 = true;
          }

          // Each cell follows the same rule: a price is formatted, a null price marked required
          // reads "Custom*", and anything else, including a null subtotal or total, reads
          // "Unlimited".
          if (invoice.subtotal != null && invoice.subtotal.price != null) {
            buyText.setText(decim.format(invoice.subtotal.price.stripTrailingZeros()));
          } else if (invoice.subtotal != null && invoice.subtotal.price == null && invoice.subtotal.required) {
            buyText.setText("Custom*");
          } else {
            buyText.setText("Unlimited");
          }

          if (invoice.total != null && invoice.total.price != null) {
            sellText.setText(decim.format(invoice.total.price.stripTrailingZeros()));
          } else if (invoice.total != null && invoice.total.price == null && invoice.total.required) {
            sellText.setText("Custom*");
          } else {
            sellText.setText("Unlimited");
          }

          // Enabled cells are highlighted and feed customDescription. The first enabled row's id
          // becomes the name, and an enabled row with a different id turns it into the generic
          // custom string. For example, Level 2 enabled twice gives "Level 2", while Level 2 buy
          // plus Level 3 sell gives the custom string.
          if (invoice.subtotal != null && invoice.subtotal.enabled) {
            levelText.setTextColor(getResources().getColor(R.color.turquoise));
            buyText.setTextColor(getResources().getColor(R.color.turquoise));
            if (TextUtils.isEmpty(customDescription) ||
                customDescription.equals(invoice.id)) {
              customDescription = invoice.id;
            } else {
              customDescription = getString(R.string.custom);
            }
          }
          if (invoice.total != null && invoice.total.enabled) {
            levelText.setTextColor(getResources().getColor(R.color.turquoise));
            sellText.setTextColor(getResources().getColor(R.color.turquoise));
            if (TextUtils.isEmpty(customDescription) ||
                customDescription.equals(invoice.id)) {
              customDescription = invoice.id;
            } else {
              customDescription = getString(R.string.custom);
            }
          }

          limitsTable.addView(view);
        }

        // When the data has no "Level 4" row, a synthetic one with "Custom*" in both columns is
        // appended.
        if (!level4) {
          View view = inflater.inflate(R.layout.item_limits, null);

          TextView levelText = view.findViewById(R.id.levelText);
          TextView buyText = view.findViewById(R.id.buyLimitText);
          TextView sellText = view.findViewById(R.id.sellLimitText);

          levelText.setText(getString(R.string.level_4));
          buyText.setText("Custom*");
          sellText.setText("Custom*");

          limitsTable.addView(view);
        }
      }
    }

    // When no row is enabled, the name becomes the level string followed by the session's
    // verificationLevel.
    if (TextUtils.isEmpty(customDescription)) {
      customDescription =
          getString(R.string.level) + " " + AppSession.getInstance().verificationLevel;
    }

    levelNameText.setText(customDescription);
  }

  /**
   * Hides the address button behind a spinner while the status loads in the background.
   */
  public void loadAddressStatus() {
    addressProgress.setVisibility(View.VISIBLE);
    addressButton.setVisibility(View.GONE);

    addressStatusLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
          @Override public void onSuccess(Result.SuccessResult<String> r) {
            addressProgress.setVisibility(View.GONE);

            String status = r.value;
            // The button comes back only on a non-null status. A null value or an error leaves it
            // hidden and raises the status error dialog, unless one is already showing.
            if (status != null) {
              addressStatus = status;
              addressButton.setVisibility(View.VISIBLE);
              showAddressStatus(status);
            } else if (errorDialog == null || !errorDialog.isShowing()) {
              showStatusError();
            }
          }

          @Override public void onError(Result.ErrorResult e) {
            addressProgress.setVisibility(View.GONE);
            if (errorDialog == null || !errorDialog.isShowing()) {
              showStatusError();
            }
          }
        });
  }

  /**
   * Hides the business button while its status loads; the button reappears only when the status is
   * non-null.
   */
  public void loadBusinessStatus() {
    businessProgress.setVisibility(View.VISIBLE);
    businessButton.setVisibility(View.GONE);

    businessStatusLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
          @Override public void onSuccess(Result.SuccessResult<String> r) {
            businessProgress.setVisibility(View.GONE);

            String status = r.value;
            // Approved disables the button and pending removes its click handler. Rejected shows
            // the reject comment and keeps the button clickable, as does any other status; the
            // clickable cases start the business flow.
            if (status != null) {
              businessButton.setVisibility(View.VISIBLE);
              if (status.equals("approved")) {
                businessButton.setEnabled(false);
                businessButton.setText(R.string.verification_status_completed);
              } else if (status.equals("pending")) {
                businessButton.setText(R.string.verification_status_pending);
                businessButton.setOnClickListener(null);
              } else if (status.equals("rejected")) {
                businessButton.setText(R.string.verification_status_rejected);
                showRejectReason(rejectBusinessText, emailInfo.rejectComment);
                getResources().getColor(R.color.ripple);
                AppUtils.setRipple(businessButton);
                businessButton.setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    startBusinessFlow();
                  }
                });
              } else {
                getResources().getColor(R.color.ripple);
                AppUtils.setRipple(businessButton);
                businessButton.setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    startBusinessFlow();
                  }
                });
              }
            } else if (errorDialog == null || !errorDialog.isShowing()) {
              showStatusError();
            }
          }

          @Override public void onError(Result.ErrorResult e) {
            businessProgress.setVisibility(View.GONE);
            if (errorDialog == null || !errorDialog.isShowing()) {
              showStatusError();
            }
          }
        });
  }

  /**
   * Shows the spinner in place of primaryButton while the first contact row loads, and restores
   * the button afterwards.
   */
  public void toggleEmailLoading(boolean loading) {
    if (loading) {
      emailProgress.setVisibility(View.VISIBLE);
      primaryButton.setVisibility(View.GONE);
    } else {
      emailProgress.setVisibility(View.GONE);
      primaryButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The selfie button is not restored in this method; showSelfieStatus makes it visible again once
   * a status arrives.
   */
  public void loadSelfieStatus() {
    selfieProgress.setVisibility(View.VISIBLE);
    selfieButton.setVisibility(View.GONE);

    selfieStatusLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
          @Override public void onSuccess(Result.SuccessResult<String> r) {
            selfieProgress.setVisibility(View.GONE);

            String status = r.value;
            if (status != null) {
              selfieStatus = status;
              showSelfieStatus(status);
            } else if (errorDialog == null || !errorDialog.isShowing()) {
              showStatusError();
            }
          }

          @Override public void onError(Result.ErrorResult e) {
            selfieProgress.setVisibility(View.GONE);
            if (errorDialog == null || !errorDialog.isShowing()) {
              showStatusError();
            }
          }
        });
  }

  /**
   * Sets awaitingIdentity before observing the repository. IdentityVerificationCallback delivers
   * the result to navigateTo or showNetworkError, and both of those clear the flag.
   */
  public void loadIdentityVerification() {
    awaitingIdentity = true;
    final Callbacks presenter = verificationPresenter;
    ((VerificationPresenter) limitsController).repository.observeStatus(new IdentityVerificationCallback(this));
  }

  public void togglePhoneLoading(boolean loading) {
    if (loading) {
      phoneProgress.setVisibility(View.VISIBLE);
      secondaryButton.setVisibility(View.GONE);
    } else {
      phoneProgress.setVisibility(View.GONE);
      secondaryButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Dismisses any earlier loading dialog first, so a retry from showLimitsError does not leave two
   * on screen.
   */
  public void loadLimits() {
    if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    loadingDialog = ProgressDialog.show(this, null, "Loading...");

    limitsLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
          @Override public void onSuccess(Result.SuccessResult<Boolean> r) {
            if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }

            // A true result means the task has filled the static WalletUtils collections that are
            // read below; false shows the limits error dialog.
            Boolean wasCalled = r.value;
            if (wasCalled) {
              limitLevels = WalletUtils.priceRecords;
              // Picks the default period in the order monthly, daily, annual. For example, data
              // with only daily and annual keys selects daily; data with none of the three selects
              // empty.
              if (limitLevels != null) {
                if (limitLevels.containsKey("monthly")) {
                  limitPeriod = "monthly";
                } else if (limitLevels.containsKey("daily")) {
                  limitPeriod = "daily";
                } else if (limitLevels.containsKey("annual")) {
                  limitPeriod = "annual";
                } else {
                  limitPeriod = "";
                }
              }

              // Only buttons for periods present in the data are made visible; this code never
              // hides a button.
              if (limitLevels != null) {
                if (limitLevels.containsKey("daily")) {
                  dailyButton.setVisibility(View.VISIBLE);
                }
                if (limitLevels.containsKey("monthly")) {
                  monthlyButton.setVisibility(View.VISIBLE);
                }
                if (limitLevels.containsKey("annual")) {
                  annualButton.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(limitPeriod)) {
                  if (limitPeriod.equals("daily")) {
                    dailyButton.setSelected(true);
                  } else if (limitPeriod.equals("monthly")) {
                    monthlyButton.setSelected(true);
                  } else if (limitPeriod.equals("annual")) {
                    annualButton.setSelected(true);
                  }
                }
              }

              renderLimitLevels();

              usageByPeriod = WalletUtils.priceInfos;

              renderLimitUsage();
            } else {
              showLimitsError();
            }
          }

          @Override public void onError(Result.ErrorResult e) {
            if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }

            showLimitsError();
          }
        });
  }

  /**
   * The next three checks each pair a verified state with its pending state from the session, so a
   * submission under review already counts. showRestrictUpgrade uses them to choose a dialog.
   */
  public boolean isBasicVerified() {
    return AppSession.getInstance().isAddressVerified(this)
        || AppSession.getInstance().isAddressPending(this);
  }

  public boolean isPersonalVerified() {
    return AppSession.getInstance().isVerified(this)
        || AppSession.getInstance().isIdentityPending(this);
  }

  /**
   * True when the session reports the selfie verified or the business verification pending.
   */
  public boolean isBusinessVerified() {
    return AppSession.getInstance().isSelfieVerified(this)
        || AppSession.getInstance().isBusinessPending(this);
  }

  /**
   * The email counts as unusable when it is null, blank, the literal text "null" in any case, or
   * when the account is mobile-only.
   */
  public boolean isEmailInvalid() {
    return AppSession.getInstance().getEmail() == null
        || AppSession.getInstance().getEmail().trim().equals("")
        || AppSession.getInstance().getEmail().equalsIgnoreCase("null")
        || AppSession.getInstance().isMobileOnly(this);
  }

  public boolean isContactMissing() {
    return AppSession.getInstance().getPhone(this) == null || AppSession.getInstance()
        .getPhone(this)
        .equals("");
  }

  /**
   * Refreshes both contact rows.
   */
  public void refreshContactStatus() {
    AppSession session = AppSession.getInstance();
    // When both phone and email are present and neither has a trusted-device entry, both rows are
    // marked complete without a request. Otherwise both spin until VerificationStatusCallback
    // handles the loaded user info.
    if (!isContactMissing() && !isEmailInvalid() && !session.hasTrustedDevice("phone")
        && !session.hasTrustedDevice("email")) {
      markSecondaryComplete();
      markPrimaryComplete();
    } else {
      togglePhoneLoading(true);
      toggleEmailLoading(true);
      emailPhoneLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
          io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new VerificationStatusCallback(this));
    }
  }

  /**
   * Category 0 is address. When no restriction dialog is shown, the permission check runs 100 ms
   * later on a Handler bound to the calling thread.
   */
  public void startAddressFlow() {
    Analytics.with(this)
        .track("limits_clicked verify address", null, null);
    if (!showRestrictUpgrade(0)) {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          addressAction.checkPermission();
        }
      }, 100);
    }
  }

  public void startBusinessFlow() {
    Analytics.with(this)
        .track("limits_clicked verify business", null, null);
    if (!showRestrictUpgrade(2)) {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          showBusinessBrowserDialog();
        }
      }, 100);
    }
  }

  /**
   * This dialog is not stored in errorDialog, so it does not stop the status loaders from showing
   * their own error dialog.
   */
  public void showBusinessBrowserDialog() {
    AlertDialog.Builder noBusDialog = new AlertDialog.Builder(this);
    noBusDialog.setTitle("Open Examplepay in browser?");
    noBusDialog.setMessage("Please log in to the Examplepay site and then go to the Limits & Verifications page to submit your verification");
    noBusDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://app.examplepay.example/limits"));
        startActivity(i);
      }
    });
    noBusDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
          dialog.dismiss();
        }
      }
    });
    noBusDialog.create().show();
  }

  /**
   * Passes the pin, the refresher flag and the current identity verification to the address
   * screen; SessionAwareNavigator is created with code 8 and launches only if the session is
   * logged in.
   */
  public void openAddressVerification() {
    SessionAwareNavigator idVerifNavigator = new SessionAwareNavigator(this, 8);
    boolean fullRefresher = isKycRefresher;
    KycVerification identity = identityVerification;
    Intent tabs = new Intent(idVerifNavigator.activity, AddressVerificationActivity.class);
    tabs.putExtra("pin", AppSession.getInstance().pin);
    tabs.putExtra("extra_is_kyc_refresher", fullRefresher);
    tabs.putExtra("extra_identity_verification", identity);
    idVerifNavigator.startIfLoggedIn(tabs);
    // When the activity was opened just to start the address step, it finishes right after
    // launching it.
    if (startAddressOnCreate) {
      finish();
    }
  }

  /**
   * Opens the selfie screen under code 7 and passes the existing selfie id when kycInfo has one,
   * plus the refresher flag when it is set.
   */
  public void startSelfieActivity() {
    Intent intent = new Intent(this, SelfieVerificationActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    String verificationId = kycInfo.selfieId;
    if (verificationId != null) {
      intent.putExtra("verificationId", verificationId);
    }
    if (isKycRefresher) {
      intent.putExtra("IS_KYC_REFRESHER", true);
    }
    startActivityForResult(intent, 7);
  }

  /**
   * Level 1's check follows the email row. When emailFirst is true, the email row is primary, so
   * the check is set here; otherwise markSecondaryComplete sets it.
   */
  public void markPrimaryComplete() {
    toggleEmailLoading(false);
    primaryButton.setEnabled(false);
    primaryButton.setText(R.string.verification_status_completed);
    if (emailFirst) {
      level1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_check_green, 0);
    }
  }

  public void enablePrimaryButton() {
    toggleEmailLoading(false);
    getResources().getColor(R.color.ripple);
    AppUtils.setRipple(primaryButton);
    primaryButton.setOnClickListener(new EmailVerifyClickListener());
    primaryButton.setEnabled(true);
  }

  /**
   * A pending row stays clickable, so the user can resend or change it. The Level 1 check appears
   * only when a phone number is also present.
   */
  public void showPrimaryPending() {
    enablePrimaryButton();
    primaryButton.setText(R.string.verification_status_pending);
    if (emailFirst && !isContactMissing()) {
      level1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_check_green, 0);
    }
  }

  public void markSecondaryComplete() {
    togglePhoneLoading(false);
    secondaryButton.setEnabled(false);
    secondaryButton.setText(R.string.verification_status_completed);
    if (!emailFirst) {
      level1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_check_green, 0);
    }
  }

  public void enableSecondaryButton() {
    togglePhoneLoading(false);
    getResources().getColor(R.color.ripple);
    AppUtils.setRipple(secondaryButton);
    secondaryButton.setOnClickListener(new PhoneVerifyClickListener());
    secondaryButton.setEnabled(true);
  }

  public void showSecondaryPending() {
    enableSecondaryButton();
    secondaryButton.setText(R.string.verification_status_pending);
    if (!emailFirst && !isContactMissing()) {
      level1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_check_green, 0);
    }
  }

  /**
   * The contactType argument becomes the dialog message. Open tries a fixed browser package first;
   * if that package is not installed, ActivityNotFoundException is caught and the package is
   * cleared so any handler can open the link.
   */
  public void showOpenLimitsDialog(final String contactType) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setPositiveButton("Open", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        errorDialog.cancel();

        Intent websiteLink =
            new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplepay.example/limits"));
        websiteLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        websiteLink.setPackage("com.android.chrome");
        try {
          startActivity(websiteLink);
        } catch (ActivityNotFoundException ex) {
          websiteLink.setPackage(null);
          startActivity(websiteLink);
        }
      }
    });
    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        errorDialog.cancel();
      }
    });
    dialog.setMessage(contactType);
    errorDialog = dialog.create();
    errorDialog.show();
  }

  /**
   * Any contact type other than "email" is reported to analytics as "mobile".
   */
  public void openStopChange(final String contactType, final ChangeRequest request) {
    Analytics analytics = Analytics.with(this);
    Properties properties = new Properties();
    String changeType = contactType.equals("email") ? "email" : "mobile";
    properties.put("type", changeType);
    properties.put("action", "User Clicks Stop Change");
    properties.put("location", "Limits & Verifs");
    analytics.track("KYC Status Notification", properties, null);
    StopChangeActivity.start(this, request);
  }

  /**
   * Resend sits on the negative button. It replaces any earlier progress dialog, starts
   * emailResender with ResendEmailCallback, and closes the prompt; OK only closes it.
   */
  public void showResendEmailDialog() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setNegativeButton("Resend", (dialog1, which) -> {
      if (resendDialog != null && !isFinishing() && resendDialog.isShowing()) {
        resendDialog.dismiss();
      }
      resendDialog = ProgressDialog.show(VerificationActivity.this, null,
          "Resending confirmation email...");
      emailResender.subscribe(io.reactivex.schedulers.Schedulers.io(),
          io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResendEmailCallback(VerificationActivity.this));
      errorDialog.cancel();
    });
    dialog.setPositiveButton("OK", (dialog12, which) -> errorDialog.cancel());
    dialog.setMessage("Please confirm your email by clicking the link we sent to " +
        AppSession.getInstance().pendingEmail);
    errorDialog = dialog.create();
    errorDialog.show();
  }

  /**
   * Renders the reason as HTML with clickable links. A null or empty reason leaves the view as it
   * was, so nothing appears.
   */
  public void showRejectReason(TextView viewToModify, String errorMessage) {
    if (!TextUtils.isEmpty(errorMessage)) {
      viewToModify.setVisibility(View.VISIBLE);
      viewToModify.setText(Html.fromHtml(errorMessage));
      viewToModify.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  public void showRequirements() {
    RequirementsDialogFragment dialog = new RequirementsDialogFragment();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.add(dialog, "requirements");
    fragmentTransaction.commit();
  }

  /**
   * Skipped while finishing, so a late failure does not build a dialog on a closing screen. Cancel
   * closes the screen.
   */
  public void showStatusError() {
    if (!isFinishing()) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          loadIdentityVerification();
          refreshContactStatus();
          // Retry reloads identity and contacts, but reloads each of selfie, address and business
          // only when the session does not already report it verified; verified steps are marked
          // complete directly.
          if (!AppSession.getInstance().isSelfieVerified(VerificationActivity.this)) {
            loadSelfieStatus();
          } else {
            needsSelfie = false;
            selfieButton.setEnabled(false);
            selfieButton.setText(R.string.verification_status_completed);
          }
          if (!AppSession.getInstance().isAddressVerified(VerificationActivity.this)) {
            loadAddressStatus();
          } else {
            addressButton.setEnabled(false);
            addressButton.setText(R.string.verification_status_completed);
          }
          if (!AppSession.getInstance().isBusinessVerified(VerificationActivity.this)) {
            loadBusinessStatus();
          } else {
            businessButton.setEnabled(false);
            businessButton.setText(R.string.verification_status_completed);
          }
          errorDialog.dismiss();
        }
      });
      dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          errorDialog.dismiss();
          finish();
        }
      });
      dialog.setMessage("An error occurred while trying to load your verification status");
      errorDialog = dialog.create();
      errorDialog.show();
    }
  }

  /**
   * Retry calls loadLimits again and Cancel closes the screen; the dialog is skipped while
   * finishing.
   */
  public void showLimitsError() {
    if (!isFinishing()) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          loadLimits();
          errorDialog.dismiss();
        }
      });
      dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          errorDialog.dismiss();
          finish();
        }
      });
      dialog.setMessage("An error occurred while trying to load your limits");
      errorDialog = dialog.create();
      errorDialog.show();
    }
  }

  /**
   * Request codes 0 (contact update) and 8 (address) reach no case below, so those results only go
   * to super.
   */
  @Override
  public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Code 6 is the ID flow. A successful return while a selfie is still needed offers the
      // selfie next; otherwise an activity opened just for ID finishes.
      case 6:
        if (resultCode == RESULT_OK && needsSelfie) {
          ProceedToSelfieDialogFragment proceedToSelfieDialogFragment =
              new ProceedToSelfieDialogFragment();
          proceedToSelfieDialogFragment.setListener(
              new ProceedToSelfieCallback() {
              });
          FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
          fragmentTransaction.add(proceedToSelfieDialogFragment, "selfie");
          fragmentTransaction.commit();
        } else if (startIdOnCreate) {
          finish();
        }
        break;
      // Code 7 is the selfie screen. Opened for the selfie alone, the activity finishes whatever
      // the result; a successful normal run shows the success prompt, whose Go button finishes the
      // activity.
      case 7:
        if (startSelfieOnCreate) {
          finish();
        } else if (resultCode == RESULT_OK && !isKycRefresher) {
          final ResultPromptDialog promptDialog = ResultPromptDialog.newInstance(
              R.layout.fragment_long_kyc_success);
          promptDialog.setListener(new ResultPromptDialog.ResultPromptListener() {
            @Override public void onConfirm() {
              Analytics.with(VerificationActivity.this)
                  .track("Success_User Clicks Go", null, null);
              finish();
            }

            // Dismissing the prompt leaves the user on this screen.
            @Override public void onDismiss() {

            }
          });
          Analytics.with(this).track("Success_User Views Prompt", null, null);
          FragmentTransaction fragmentTransaction =
              getSupportFragmentManager().beginTransaction();
          fragmentTransaction.add(promptDialog, "long-kyc-success");
          fragmentTransaction.commit();
        }
        break;
    }
  }

  /**
   * Clears the pending-identity flag before showing the retry dialog, so onIdRequested can start a
   * new load afterwards.
   */
  @Override public void showNetworkError() {
    awaitingIdentity = false;
    showStatusError();
  }

  // Picks the restriction dialog variant from the user's missing verifications and the requested category.
  public boolean showRestrictUpgrade(int category) {
    // Only levels 1 and 2 can be restricted; any other level returns false and the caller
    // continues. For example, at level 1 with personal and business both unverified, category 1
    // gives 7; with personal verified and business not, category 0 gives 3.
    int restrictValue;
    if (AppSession.getInstance().getVerificationLevel(this) != 1
        && AppSession.getInstance().getVerificationLevel(this) != 2) {
      restrictValue = -1;
    } else {
      restrictValue = -1;
      if (!isPersonalVerified()) {
        if (!isBusinessVerified()) {
          if (category == 0) {
            restrictValue = 6;
          } else if (category == 1) {
            restrictValue = 7;
          } else if (category == 2) {
            restrictValue = 8;
          }
        } else {
          if (category == 0) {
            restrictValue = 0;
          } else if (category == 1) {
            restrictValue = 1;
          } else if (category == 2) {
            restrictValue = 2;
          }
        }
      } else if (!isBusinessVerified()) {
        if (category == 0) {
          restrictValue = 3;
        } else if (category == 1) {
          restrictValue = 4;
        } else if (category == 2) {
          restrictValue = 5;
        }
      }

      // Reached only when no earlier rule matched. Unverified basic status maps category 1 to 9
      // and category 2 to 10; category 0 stays -1, so the address flow goes ahead.
      if (restrictValue == -1 && !isBasicVerified()) {
        if (category == 1) {
          restrictValue = 9;
        } else if (category == 2) {
          restrictValue = 10;
        }
      }
    }

    // A returned true means the dialog was added and the caller must not start its own step. The
    // dialog's buttons lead back into the selfie, address or ID permission flows.
    if (restrictValue != -1) {
      final RestrictLimitsDialog dialog = RestrictLimitsDialog.newInstance(restrictValue);
      dialog.setDialogListener(new RestrictLimitsDialog.DialogListener() {
        @Override public void onSelfieRequested() {
          selfieAction.checkPermission();
        }

        @Override public void onAddressRequested() {
          addressAction.checkPermission();
        }

        // With no verification loaded yet, a loading dialog is shown and, unless a load is already
        // pending, one is started. identityRequested makes navigateTo continue into the ID flow
        // when it arrives.
        @Override public void onIdRequested() {
          if (identityVerification == null) {
            identityDialog =
                ProgressDialog.show(VerificationActivity.this, null, "Loading identity verification...");
            if (!awaitingIdentity) {
              identityRequested = true;
              loadIdentityVerification();
            }
          } else {
            identityAction.checkPermission();
          }
        }
      });
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.add(dialog, "restrict-upgrade-limits-fragment");
      fragmentTransaction.commit();
    }
    return restrictValue != -1;
  }

  /**
   * These codes match those passed to WalletUtils in each requestPermission: 5 for selfie, 2 for address
   * and 1 for identity. The result is handed back to the matching controller.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Each controller is told to re-check its state. Only the selfie code also logs analytics, and
    // an empty grantResults array is logged as rejected.
    switch (requestCode) {
      case 5:
        selfieAction.ensureGranted();

        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Analytics analytics = Analytics.with(this);
          Properties properties = new Properties();
          final String userId = AppSession.getInstance().getUserId(this);
          properties.put("User ID", userId);
          properties.put("Category", "KYC Selfie");
          properties.put("Label", "Selfie Camera approved");
          properties.put("Step", "2");
          analytics.track("KYC Selfie Step", properties, null);
        } else {
          Analytics analytics = Analytics.with(this);
          Properties properties = new Properties();
          final String userId = AppSession.getInstance().getUserId(this);
          properties.put("User ID", userId);
          properties.put("Category", "KYC Selfie");
          properties.put("Label", "Selfie Camera rejected");
          properties.put("Step", "2");
          analytics.track("KYC Selfie Step", properties, null);
        }
        break;
      case 2:
        addressAction.ensureGranted();
        break;
      case 1:
        identityAction.ensureGranted();
        break;
    }
  }

  /**
   * Registration here is paired with removal in onStop, so permission changes reach the
   * controllers only while the activity is visible.
   */
  @Override
  public void onStart() {
    super.onStart();
    selfieAction.permissions.addListener(selfieAction);
    identityAction.permissions.addListener(identityAction);
    addressAction.permissions.addListener(addressAction);
  }

  @Override public void onStop() {
    super.onStop();

    selfieAction.permissions.removeListener(selfieAction);
    identityAction.permissions.removeListener(identityAction);
    addressAction.permissions.removeListener(addressAction);
  }

  /**
   * Runs on every return to the screen, so statuses reflect anything done in the screens launched
   * from here.
   */
  @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB) @Override public void onResume() {
    super.onResume();
    // Trusted-device entries are cleared before the profile reload, so refreshContactStatus sees
    // only what that reload provides.
    AppSession.getInstance().clearTrustedDevices();
    profileLoader.subscribe(io.reactivex.schedulers.Schedulers.io(),
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new VerificationRefreshCallback(this));

    // Level 2's check needs a verified session, a phone number and an approved selfie. For
    // example, a verified account with no phone number stays unchecked.
    boolean basic = AppSession.getInstance().isVerified(this);
    if (isContactMissing()) {
      basic = false;
    }
    loadSelfieStatus();

    if (AppSession.getInstance().isSelfieVerified(this)) {
      needsSelfie = false;
    } else {
      basic = false;
    }

    if (basic) {
      level2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_check_green, 0);
    }

    // Address status is reloaded on every resume; the Level 3 check comes from the session alone.
    loadAddressStatus();

    if (AppSession.getInstance().isAddressVerified(this)) {
      level3Text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_check_green, 0);
    }

    // Business status is loaded only while unverified; otherwise the row is marked complete and
    // Level Business gets its check.
    if (!AppSession.getInstance().isBusinessVerified(this)) {
      loadBusinessStatus();
    } else {
      businessButton.setEnabled(false);
      businessButton.setText(R.string.verification_status_completed);
      businessLevelText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_check_green, 0);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The loading dialog is dismissed before super.onDestroy. Each loader is null-checked because
   * initListeners may not have run.
   */
  @Override public void onDestroy() {
    if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
      loadingDialog.dismiss();
    }
    super.onDestroy();
    // Disposes the presenter's profile repository and then each loader, so no callback arrives
    // after the views are gone.
    if (limitsController != null) {
      ((VerificationPresenter) limitsController).profileRepository.dispose();
    }
    BaseRequest request = emailPhoneLoader;
    if (request != null) {
      request.dispose();
    }
    request = profileLoader;
    if (request != null) {
      request.dispose();
    }
    request = selfieStatusLoader;
    if (request != null) {
      request.dispose();
    }
    request = addressStatusLoader;
    if (request != null) {
      request.dispose();
    }
    request = businessStatusLoader;
    if (request != null) {
      request.dispose();
    }
    request = emailResender;
    if (request != null) {
      request.dispose();
    }
    request = limitsLoader;
    if (request != null) {
      request.dispose();
    }
  }

  /**
   * Receives the identity status and verification, updates the identity row, and rebuilds the
   * notification cards.
   */
  @Override public void navigateTo(String status, KycVerification info) {
    awaitingIdentity = false;
    // The identity dialog was shown only in these two cases, so only they dismiss it.
    if (startIdOnCreate || identityRequested) {
      if (identityDialog != null && identityDialog.isShowing() && !isFinishing()) {
        identityDialog.dismiss();
      }
    }
    // Stores the verification that identityAction's onGranted hands to the navigator.
    identityVerification = info;
    if (fromWu) {
      identityVerification.setRejected(true);
    }
    identityButton.setVisibility(View.VISIBLE);
    // Re-applies the selfie and address rows with the stored statuses so they reflect the same
    // session state as the identity row.
    if (selfieStatus != null) {
      showSelfieStatus(selfieStatus);
    }
    if (addressStatus != null) {
      showAddressStatus(addressStatus);
    }
    final KycStatus kycStatus = new KycStatus(AppSession.getInstance());

    // With && binding tighter than ||, this reads: (a kyc_refresh or kyc_refresh_failed flag and
    // approved) or (the regular_kyc_refresh tag and none of approved, pending or rejected). For
    // example, approved with kyc_refresh gives true; the tag with status pending gives false.
    boolean needsVerification =
        (kycStatus.hasFlag("identity", "kyc_refresh") || kycStatus.hasFlag("identity", "kyc_refresh_failed"))
            && kycStatus.hasStatus("identity", "approved")
            || kycStatus.hasTag("identity", "regular_kyc_refresh")
            && !kycStatus.hasStatus("identity", "approved")
            && !kycStatus.hasStatus("identity", "pending")
            && !kycStatus.hasStatus("identity", "rejected");

    if (needsVerification) {
      identityButton.setText("Update ID");
      identityButton.setSelected(true);
      identityButton.setEnabled(true);
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(identityButton);
      identityButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          isKycRefresher = true;
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked verify ID", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              identityAction.checkPermission();
            }
          }, 100);
        }
      });
      if (startIdOnCreate || identityRequested) {
        identityAction.checkPermission();
      }
    } else if (status.equals("approved")) {
      // Approved normally locks the row. When the activity was opened for ID, a start-new-or-draft
      // request or a full refresh resets the verification (a draft is kept on full refresh) and
      // continues, a refresher reuses it as a duplicate, and otherwise the user sees "Already
      // approved".
      identityButton.setEnabled(false);
      identityButton.setText(R.string.verification_status_completed);
      if (startIdOnCreate && startNewOrDraft) {
        info.reset();
        identityAction.ensureGranted();
      } else if (startIdOnCreate && AppSession.getInstance().fullKycRefresh) {
        if (!info.verificationState.equals("draft")) {
          info.reset();
        }
        identityAction.ensureGranted();
      } else if (startIdOnCreate || identityRequested) {
        if (isKycRefresher) {
          info.isDuplicate = true;
          identityAction.ensureGranted();
        } else {
          AppMsg.makeText(this, "Already approved", AppMsg.STYLE_CONFIRM).show();
        }
      }
    } else if (status.equals("pending")) {
      identityButton.setText(R.string.verification_status_pending);
      identityButton.setOnClickListener(null);
      if (startIdOnCreate || identityRequested) {
        AppMsg.makeText(this,
            getResources().getText(R.string.verification_status_pending),
            AppMsg.STYLE_CONFIRM).show();
      }
    } else if (status.equals("rejected")) {
      // Rejected stays clickable. The click decides the refresher flag from the identity flags
      // before the permission check runs.
      identityButton.setText(R.string.verification_status_rejected);
      showRejectReason(rejectIdentityText, info.rejectReasonDescription);
      identityButton.setSelected(true);
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(identityButton);
      identityButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (kycStatus.hasFlag("identity", "kyc_refresh") || kycStatus.hasFlag("identity", "kyc_refresh_failed")) {
            isKycRefresher = true;
          } else {
            isKycRefresher = false;
          }
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked verify ID", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              identityAction.checkPermission();
            }
          }, 100);
        }
      });
      if (startIdOnCreate || identityRequested) {
        identityAction.checkPermission();
      }
    } else if (status.equals("needs_update")) {
      identityButton.setText("Needs update");
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(identityButton);
      identityButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked verify ID", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              identityAction.checkPermission();
            }
          }, 100);
        }
      });
      if (startIdOnCreate || identityRequested) {
        identityAction.checkPermission();
      }
    } else {
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(identityButton);
      identityButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked verify ID", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              identityAction.checkPermission();
            }
          }, 100);
        }
      });
      if (startIdOnCreate || identityRequested) {
        identityAction.checkPermission();
      }
    }
    // Cleared here so a later result without a new request does not reopen the ID flow. The
    // container is then emptied before the cards are rebuilt.
    identityRequested = false;
    notificationsContainer.setVisibility(View.GONE);
    notificationsContainer.removeAllViews();

    // A pending contact-change prompt takes precedence over the full-refresh card. It passes 12
    // for email requests and 14 otherwise, with a dismiss action and a Stop Change action.
    if (AppSession.getInstance().shouldShowKycPrompt(this)) {
      final ChangeRequest request =
          AppSession.getInstance().getNextKycPrompt(this);
      notificationsContainer.setVisibility(View.VISIBLE);
      KycActionCard actionCardRef = new KycActionCard(this, request.type.equals(
          "email") ? 12 : 14,
          getString(
              request.type.equals("email") ? R.string.home_notif_email_change_request_header
                  : R.string.home_notif_phone_change_request_header),
          getString(R.string.home_notif_change_request_body,
              WalletUtils.formatDateLong(request.scheduledAt)), new View.OnClickListener() {
        @Override public void onClick(View v) {
          Analytics analytics = Analytics.with(VerificationActivity.this);
          Properties properties = new Properties();
          String changeType =
              request.type.equals("email") ? "email" : "mobile";
          properties.put("type", changeType);
          properties.put("action", "User Clicks Dismiss");
          properties.put("location", "Limits & Verifs");
          analytics.track("KYC Status Notification", properties, null);
          final MainApplication application =
              (MainApplication) VerificationActivity.this.getApplicationContext();
          application.setPushEnabled(true);

          final AppSession session = AppSession.getInstance();
          // Dismissing records the request id as dismissed, sets the prompt count to 4, enables
          // push, and hides the card.
          if (session != null) {
            session.addDismissedKycPromptId(VerificationActivity.this,
                request.requestId);
            session.setKycPromptCount(VerificationActivity.this, 4);
          }
          notificationsContainer.setVisibility(View.GONE);
          notificationsContainer.removeAllViews();
        }
      }, "Stop Change",

          new View.OnClickListener() {
            @Override public void onClick(View v) {
              openStopChange(request.type, request);
            }
          });
      notificationsContainer.addView(actionCardRef.view);
    } else if (AppSession.getInstance().fullKycRefresh) {
      if (info.verificationState != null && !info.verificationState.equals("draft")) {
        info.reset();
      }
      notificationsContainer.setVisibility(View.VISIBLE);
      KycActionCard actionCard = new KycActionCard(this, 4,
          getString(R.string.home_notif_id_reverification_header),
          getString(R.string.home_notif_id_reverification_body),
          getString(R.string.learn_more), new View.OnClickListener() {
        @Override public void onClick(View v) {
          Analytics analytics = Analytics.with(VerificationActivity.this);
          Properties properties = new Properties();
          properties.put("type", "Re-Verification");
          properties.put("action", "User clicks FAQ");
          properties.put("location", "Limits & Verifs");
          analytics.track("KYC Status Notification", properties, null);
          AppUtils.openUrl(VerificationActivity.this,
              "https://support.examplepay.example/hc/en-us/articles/360000559382-Why-do-I-need-to-update-my-verification-");
        }
      }, getString(R.string.update), new View.OnClickListener() {
        @Override public void onClick(View v) {
          Analytics analytics = Analytics.with(VerificationActivity.this);
          Properties properties = new Properties();
          properties.put("type", "Re-Verification");
          properties.put("action", "User verifies account");
          properties.put("location", "Limits & Verifs");
          analytics.track("KYC Status Notification", properties, null);
          identityAction.checkPermission();
        }
      });
      notificationsContainer.addView(actionCard.view);

      identityButton.setText(R.string.verification_status_refresh_id);
      identityButton.setEnabled(true);
      identityButton.setSelected(true);
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(identityButton);
      identityButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked Refresh ID", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              identityAction.checkPermission();
            }
          }, 100);
        }
      });
    }
    // A user notification card is added only for the action_required or warning styles.
    notificationsManager.setRequestHandler(getAppInstance().getUserData().fileCache);
    KycCard userNotif = notificationsManager.createCard();

    if (userNotif != null && (userNotif.getStyle().equals("action_required")
        || userNotif.getStyle().equals("warning"))) {
      // With more than one card present, the container is cleared first; a single prompt card
      // stays next to the user card.
      if (notificationsContainer.getChildCount() > 1) {
        notificationsContainer.removeAllViews();
      }
      notificationsManager.setCard(userNotif);
      notificationsContainer.setVisibility(View.VISIBLE);
      notificationsContainer.addView(userNotif.getView());
    }
  }

  /**
   * Shows the selfie button and sets its text and click handler for the given status, using the
   * same refresh rule as the identity row.
   */
  public void showSelfieStatus(String status) {
    selfieButton.setVisibility(View.VISIBLE);

    final KycStatus kycStatus = new KycStatus(AppSession.getInstance());

    // Same precedence as the identity check: (kyc_refresh or kyc_refresh_failed, and approved) or
    // (regular_kyc_refresh with none of approved, pending or rejected).
    boolean requestNew =
        (kycStatus.hasFlag("selfie", "kyc_refresh") || kycStatus.hasFlag("selfie", "kyc_refresh_failed"))
            && kycStatus.hasStatus("selfie", "approved")
            || kycStatus.hasTag("selfie", "regular_kyc_refresh")
            && !kycStatus.hasStatus("selfie", "approved")
            && !kycStatus.hasStatus("selfie", "pending")
            && !kycStatus.hasStatus("selfie", "rejected");

    if (requestNew) {
      selfieButton.setText("Update Selfie");
      selfieButton.setSelected(true);
      selfieButton.setEnabled(true);
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(selfieButton);
      selfieButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          isKycRefresher = true;
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked verify selfie", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              selfieAction.checkPermission();
            }
          }, 100);
        }
      });
    } else if (status.equals("approved")) {
      // Approved and pending both clear needsSelfie, so finishing the ID step does not offer the
      // selfie again.
      needsSelfie = false;
      selfieButton.setEnabled(false);
      selfieButton.setText(R.string.verification_status_completed);
    } else if (status.equals("pending")) {
      needsSelfie = false;
      selfieButton.setText(R.string.verification_status_pending);
      selfieButton.setOnClickListener(null);
    } else if (status.equals("rejected")) {
      // Rejected shows the reason from kycInfo and sets needsSelfie so the ID step can chain into
      // a retry.
      selfieButton.setText(R.string.verification_status_rejected);
      showRejectReason(rejectSelfieText, kycInfo.rejectComment);
      selfieButton.setSelected(true);
      needsSelfie = true;
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(selfieButton);
      selfieButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (kycStatus.hasFlag("selfie", "kyc_refresh") || kycStatus.hasFlag("selfie", "kyc_refresh_failed")) {
            isKycRefresher = true;
          } else {
            isKycRefresher = false;
          }
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked verify selfie", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              selfieAction.checkPermission();
            }
          }, 100);
        }
      });
    } else {
      // Any other status, such as none submitted, leaves the selfie required and clickable.
      needsSelfie = true;
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(selfieButton);
      selfieButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Analytics.with(VerificationActivity.this)
              .track("limits_clicked verify selfie", null, null);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              selfieAction.checkPermission();
            }
          }, 100);
        }
      });
    }
  }

  /**
   * The refresh check from the session comes before the status string, so an approved address that
   * needs refreshing still offers "Update Address".
   */
  public void showAddressStatus(String status) {
    final KycStatus kycStatus = new KycStatus(AppSession.getInstance());
    // When the activity was opened for the address step, the actionable states start the
    // permission check at once; approved and pending show a message instead.
    if (kycStatus.needsAddressRefresh()) {
      addressButton.setText("Update Address");
      addressButton.setSelected(true);
      addressButton.setEnabled(true);
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(addressButton);
      addressButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          isKycRefresher = true;
          startAddressFlow();
        }
      });
      if (startAddressOnCreate) {
        addressAction.checkPermission();
      }
    } else if (status.equals("approved")) {
      addressButton.setEnabled(false);
      addressButton.setText(R.string.verification_status_completed);
      if (startAddressOnCreate) {
        AppMsg.makeText(this, "Already approved", AppMsg.STYLE_CONFIRM).show();
      }
    } else if (status.equals("pending")) {
      addressButton.setText(R.string.verification_status_pending);
      addressButton.setOnClickListener(null);
      if (startAddressOnCreate) {
        AppMsg.makeText(this,
            getResources().getText(R.string.verification_status_pending),
            AppMsg.STYLE_CONFIRM).show();
      }
    } else if (status.equals("rejected")) {
      addressButton.setText(R.string.verification_status_rejected);
      showRejectReason(rejectAddressText, addressInfo.rejectComment);
      addressButton.setSelected(true);
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(addressButton);
      addressButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (kycStatus.hasFlag("address", "kyc_refresh")
              || kycStatus.hasFlag("address", "kyc_refresh_failed")) {
            isKycRefresher = true;
          } else {
            isKycRefresher = false;
          }
          startAddressFlow();
        }
      });
      if (startAddressOnCreate) {
        addressAction.checkPermission();
      }
    } else {
      getResources().getColor(R.color.ripple);
      AppUtils.setRipple(addressButton);
      addressButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          startAddressFlow();
        }
      });
      if (startAddressOnCreate) {
        addressAction.checkPermission();
      }
    }

    // Scrolls to the requested section 600 ms after posting; unknown values are ignored. This runs
    // each time the address status is shown, which includes every resume.
    final Intent startIntent = getIntent();
    if (startIntent != null && startIntent.hasExtra("EXTRA_SCROLL_TO")) {
      String scrollParam = startIntent.getStringExtra("EXTRA_SCROLL_TO");
      // A switch on a null String throws, so EXTRA_SCROLL_TO must carry a string value whenever it
      // is present.
      switch (scrollParam) {
        case "SCROLL_TO_LEVEL1":
          scrollView.postDelayed(new ScrollToTopRunnable(this), 600);
          break;
        case "SCROLL_TO_LEVEL2":
          scrollView.postDelayed(new ScrollToFooterRunnable(this), 600);
          break;
        case "SCROLL_TO_LEVEL3":
          scrollView.postDelayed(new ScrollToLevel3Runnable(this), 600);
          break;
      }
    }
  }

  /**
   * Click handler attached to primaryButton by enablePrimaryButton.
   */
  public class EmailVerifyClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      final AppSession session = AppSession.getInstance();
      Analytics.with(VerificationActivity.this)
          .track("limits_clicked verify email", null, null);
      // A pending email address opens the resend dialog at once; otherwise the choice below waits
      // 100 ms.
      if (session.pendingEmail != null && !session.pendingEmail.trim().equals("")) {
        showResendEmailDialog();
      } else {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            final AppSession session = AppSession.getInstance();
            // A valid email with a trusted-device entry opens the stop-change flow for the next
            // prompt; otherwise the update screen opens under code 0.
            if (!isEmailInvalid() && session.hasTrustedDevice("email")) {
              openStopChange("email", session.getNextKycPrompt(VerificationActivity.this));
            } else {
              final Intent intent =
                  new Intent(VerificationActivity.this, UpdateEmailActivity.class);
              intent.putExtra("pin", session.pin);
              startActivityForResult(intent, 0);
            }
          }
        }, 100);
      }
    }
  }

  /**
   * Same pattern for phone: a present number with a trusted-device entry leads to stop-change, and
   * anything else to the phone update screen under code 0.
   */
  public class PhoneVerifyClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      Analytics.with(VerificationActivity.this)
          .track("limits_clicked verify phone", null, null);
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          final AppSession session = AppSession.getInstance();
          if (!isContactMissing() && session.hasTrustedDevice("phone")) {
            openStopChange("phone", session.getNextKycPrompt(VerificationActivity.this));
          } else {
            final Intent intent =
                new Intent(VerificationActivity.this, UpdatePhoneActivity.class);
            intent.putExtra("pin", session.pin);
            startActivityForResult(intent, 0);
          }
        }
      }, 100);
    }
  }

  /**
   * Listener of the proceed-to-selfie prompt. The prompt reaches this activity through outer and
   * starts the selfie step there (camera permission first).
   */
  public class ProceedToSelfieCallback implements ProceedToSelfieDialogFragment.ProceedToSelfieListener {
    public final VerificationActivity outer = VerificationActivity.this;
  }

  /**
   * Holds the activity weakly so a pending identity request does not keep a destroyed screen in
   * memory; results that arrive after the activity has been collected are dropped.
   */
  public static class IdentityVerificationCallback implements RequestCallbacks.ErrorListener {
    private final WeakReference<VerificationActivity> _parent;

    IdentityVerificationCallback(VerificationActivity parent) {
      _parent = new WeakReference<>(parent);
    }

    VerificationActivity _getParent() {
      return _parent.get();
    }

    /**
     * Forwards the verification's own state as the status, so navigateTo chooses its branch from
     * verificationState.
     */
    @Override public void onSuccess(KycVerification r) {
      VerificationActivity parent = _getParent();
      if (parent == null) return;
      parent.navigateTo(r.verificationState, r);
    }

    /**
     * Any API error becomes the generic status error dialog, after awaitingIdentity is cleared.
     */
    @Override public void onError(ApiErrorResponse e) {

      VerificationActivity parent = _getParent();
      if (parent == null) return;
      parent.showNetworkError();
    }
  }
}
