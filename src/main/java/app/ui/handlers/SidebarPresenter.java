/*
 * Builds and drives the app's slide-out sidebar. The constructor inflates the layout, wires each
 * menu entry to open a screen or web page, and prepares the background tasks the sidebar uses.
 * loadUser picks a session path from connectivity and the stored token; updateProfile then fills
 * the header, sends the user profile to analytics once and starts a further task, while
 * populateProfile chooses which name, member-since line and verify button to show.
 * syncVerificationStatus chains asynchronous lookups and copies KYC results into the AppSession
 * singleton; refreshRequests and updateSupportBadge are static hooks for listeners.
 * showPinIfNeeded, populateProfile, updateProfile and the logout button read the session field,
 * which only loadUser assigns, so loadUser must run first.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.clevertap.android.sdk.CleverTapAPI;
import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.common.WebViewActivity;
import com.braletix.coinsapp.helpcenter.home.HelpCenterActivity;
import com.braletix.coinsapp.kyc.domain.VerificationStatus;
import com.braletix.coinsapp.settings.SettingsActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.PinActivity;
import com.braletix.coinsapp.views.ReferralActivity;
import com.braletix.coinsapp.views.RequestListActivity;
import com.braletix.coinsapp.views.SelfieVerificationActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import androidx.fragment.app.FragmentActivity;

import app.account.AddressVerification;
import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;
import fingerprint.cookie.ErrorLogger;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.tasks.RewardMissionTask;
import app.auth.tasks.UserInfoLoadTask;
import app.auth.tasks.SessionResetTask;
import app.auth.tasks.TextLoaderTask;
import app.auth.tasks.UpdateRequestsChecker;
import app.mapper.RewardMissionMapper;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.mapping.VerificationStatusMapper;
import app.kyc.domain.VerificationStatusRepository;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.flow.VerificationViewModel;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;
import app.config.AppUtils;
import app.config.NetworkUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import wallet.util.WalletUtils;

/**
 * Handles UI behavior and callback logic for the slide-out sidebar in the main activity.
 */
public class SidebarPresenter
{
  /**
   * Background task run first by syncVerificationStatus; only its success lets the verification
   * chain continue.
   */
  public final UpdateRequestsChecker statusRepository;
  /**
   * Task started by refreshRequests with a WalletTokenCallback; built from the activity and the
   * analytics object.
   */
  public final TextLoaderTask unreadRepository;
  /**
   * Started in loadUser alongside profileLoader whenever a usable token is present, reporting to
   * an InviteBannerCallback.
   */
  public final RewardMissionTask profileRepository;
  /**
   * Holds a VerificationRepositoryAdapter; syncVerificationStatus casts it back to that type, so
   * assigning any other RequestCallbacks here would make that cast throw.
   */
  public RequestCallbacks sidebarRepository;

  //callback support
  public final HelpCenterCallbacks host;

  /**
   * Latest logout confirmation, kept so both dialog buttons can cancel it and showPinIfNeeded can
   * dismiss it; null until the first showLogoutDialog call.
   */
  public AlertDialog logoutDialog;

  /**
   * Started with a SessionCheckCallback in loadUser when a usable token exists.
   */
  public final SessionResetTask profileLoader;
  /**
   * Started at the end of each updateProfile(true) call with a MainRefreshCallback.
   */
  public final UserInfoLoadTask settingsRepository;
  public TextView emailText, phoneText, nameText, memberSinceText, supportText;
  public TextView earnText;

  public ImageView profileImage;
  public Button verifyButton;
  /**
   * Set once the remote profile picture has been requested, so later updateProfile calls don't
   * queue the same load again.
   */
  public boolean imageLoaded;

  /**
   * Becomes true after the analytics identify and profile push complete, so they run at most once
   * per presenter; an exception leaves it false and the next updateProfile retries.
   */
  public boolean profileSynced;
  /**
   * Drawable that populateProfile puts in profileImage and that the remote picture load shows
   * while loading.
   */
  public int placeholderRes;

  public FragmentActivity activity;
  /**
   * Assigned only in loadUser from AppSession.getInstance(); null until then.
   */
  public AppSession session;
  /**
   * Inflated sidebar content that the owner attaches to its own container.
   */
  public View rootView;

  public final AddressVerification analytics;

  /**
   * Fetches the per-type verification statuses read in the last stage of syncVerificationStatus.
   */
  public final VerificationStatusRepository verificationStatusRepository;

  /**
   * Listener that reaches the presenter through a weak reference, so holding it does not keep the
   * presenter, its activity and views from being collected; once the presenter is gone, results
   * are dropped.
   */
  public static class WeakSidebarListener implements HelpCenterCallbacks.ResultCallback
  {

    public WeakReference<SidebarPresenter> presenterCallback;

    public WeakSidebarListener(SidebarPresenter presenterCallback)
    {
      this.presenterCallback = new WeakReference<>(presenterCallback);
    }

    @Override
    public void onResult(Boolean hasUnread)
    {
      // Skips the badge update when the presenter has already been collected.
      if (presenterCallback != null && presenterCallback.get() != null)
      {
        updateSupportBadge(presenterCallback.get(), hasUnread);
      }
    }
  }

  /**
   * Preconditions: host must be a HelpCenterUpdates, since it is cast to set its updateListener,
   * and the activity's application must be a MainApplication, whose client factory supplies the
   * services behind the repositories.
   */
  public SidebarPresenter(FragmentActivity activity, HelpCenterCallbacks host)
  {
    this.activity = activity;
    this.host = host;

    ((HelpCenterUpdates) host).updateListener = new HelpCenterCallbacks.ResultCallback()
    {
      // This listener holds the presenter strongly and forwards every unread-state change to
      // updateSupportBadge.
      @Override
      public void onResult(Boolean result)
      {
        updateSupportBadge(SidebarPresenter.this, result);
      }
    };

    // Kyc
    VerificationViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(),
            new SelfieViewModelFactory(activity.getApplication())).get(VerificationViewModel.class);
    // The view model comes from the activity's ViewModelStore, so an instance already created
    // there for VerificationViewModel is returned and shared, and the resubmitting flag is set on
    // that shared instance.
    viewModel.setResubmitting(true);

    sidebarRepository = new VerificationRepositoryAdapter(viewModel);
    analytics = new AddressVerification();
    //init verification API
    verificationStatusRepository = new VerificationStatusRepository(((MainApplication) activity.getApplication()).getClientFactory().getProfileService(),
            new VerificationStatusMapper());
    profileRepository = new RewardMissionTask(((MainApplication) activity.getApplication()).getClientFactory().getPaymentService(),
            new RewardMissionMapper());
    statusRepository = new UpdateRequestsChecker();
    unreadRepository = new TextLoaderTask(activity, analytics);
    profileLoader = new SessionResetTask(activity);
    settingsRepository = new UserInfoLoadTask(activity);

    // init view and fetch assets
    LayoutInflater inf = activity.getLayoutInflater();
    Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
    Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

    // Inflated without a parent, so the root's layout parameters are not applied until the caller
    // attaches rootView.
    rootView = inf.inflate(R.layout.fragment_sidebar, null);

    // init text views
    emailText = (TextView) rootView.findViewById(R.id.emailText);
    phoneText = (TextView) rootView.findViewById(R.id.phoneText);
    nameText = (TextView) rootView.findViewById(R.id.nameText);
    memberSinceText = (TextView) rootView.findViewById(R.id.memberSinceText);
    final TextView statusText = (TextView) rootView.findViewById(R.id.statusText);
    final TextView userAgreementText = (TextView) rootView.findViewById(R.id.userAgreementText);
    final TextView privacyPolicyText = (TextView) rootView.findViewById(R.id.privacyPolicyText);
    final TextView logoutText = (TextView) rootView.findViewById(R.id.logoutText);
    final TextView limitsText = (TextView) rootView.findViewById(R.id.limitsText);
    final TextView settingsText = (TextView) rootView.findViewById(R.id.settingsText);
    final TextView versionText = (TextView)rootView.findViewById(R.id.version);
    supportText = (TextView) rootView.findViewById(R.id.supportText);
    earnText = (TextView) rootView.findViewById(R.id.earnText);

    final TextView requestsText = (TextView) rootView.findViewById(R.id.requestsText);
    // init image views and assets
    profileImage = (ImageView) rootView.findViewById(R.id.profileImage);
    verifyButton = (Button) rootView.findViewById(R.id.verify);

    //initialize on click listeners
    bindClickListener(statusText, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Web pages open inside WebViewActivity, titled with the tapped label's current text.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("TITLE",statusText.getText());
        intent.putExtra("URL", "https://status.wallet.example/");
        activity.startActivity(intent);
      }
    });

    bindClickListener(userAgreementText, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("TITLE",userAgreementText.getText());
        intent.putExtra("URL", "https://wallet.example/user-agreement");
        activity.startActivity(intent);
      }
    });

    bindClickListener(privacyPolicyText, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("TITLE",privacyPolicyText.getText());
        intent.putExtra("URL", "https://wallet.example/privacy");
        activity.startActivity(intent);
      }
    });

    bindClickListener(logoutText, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showLogoutDialog();
      }
    });
    imageLoaded = false;

    bindClickListener(requestsText, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Requests, limits and settings start for a result with request code 0; like the support
        // and referral entries they pass the current PIN from the AppSession singleton as the
        // "pin" extra.
        Intent intent = new Intent(SidebarPresenter.this.activity, RequestListActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        SidebarPresenter.this.activity.startActivityForResult(intent, 0);
      }
    });

    bindClickListener(supportText, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        int sdkVersion = Build.VERSION.SDK_INT;

        // Unlike the requests, limits and settings entries, the help center starts with
        // startActivity, so no result comes back.
        Intent intent = new Intent(SidebarPresenter.this.activity, HelpCenterActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        SidebarPresenter.this.activity.startActivity(intent);
      }
    });

    bindClickListener(limitsText, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(SidebarPresenter.this.activity, VerificationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        SidebarPresenter.this.activity.startActivityForResult(intent, 0);
      }
    });

    bindClickListener(settingsText, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(SidebarPresenter.this.activity, SettingsActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        SidebarPresenter.this.activity.startActivityForResult(intent, 0);
      }
    });

    bindClickListener(earnText, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Records a "Sidebar Referral" analytics event whose "version" property holds the label
        // text, then opens the referral screen.
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(activity);
        com.segment.analytics.Properties props = new com.segment.analytics.Properties();
        props.put("version", earnText.getText().toString());
        tracker.track("Sidebar Referral", props, null);

        Intent intent = new Intent(SidebarPresenter.this.activity, ReferralActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        ContextCompat.startActivity(SidebarPresenter.this.activity, intent, null);
      }
    });

    // Fills the "version %s" template with the version_name string resource.
    String versionStr = String.format("version %s", activity.getString(R.string.version_name));
    versionText.setText(versionStr);

    profileSynced = false;
    placeholderRes = R.drawable.img_user_placeholder;
  }

  /**
   * Applies the ripple styling from AppUtils, then attaches the listener; the view is non-null
   * only if the layout defines the looked-up id.
   */
  public final void bindClickListener(TextView view, View.OnClickListener listener)
  {
    activity.getResources().getColor(R.color.ripple);
    AppUtils.applyRipple(view);
    view.setOnClickListener(listener);
  }

  //for verification/attempts
  public final void showPinIfNeeded()
    {
      // Nothing happens below verification level 1.
      boolean verify = session.getVerificationLevel(activity) >= 1;
      if (verify)
      {
        // Clears a still-open logout confirmation so it does not stay above the PIN screen.
        if (logoutDialog != null && logoutDialog.isShowing())
        {
          logoutDialog.dismiss();
        }
        // Opens PinActivity in mode 1 only when no PIN is stored but the session token is
        // non-empty; a token of "abc" with an empty stored PIN starts it, while an empty token
        // does not.
        if ((session.getPin(activity) == null || session.getPin(activity).equals("")) && session.token != null && !session.token.equals(""))
        {
          Intent pin = new Intent(activity, PinActivity.class);
          pin.putExtra("MODE", 1);
          activity.startActivity(pin);
        }
      }
    }

  public final void syncVerificationStatus()
    {
      // Trusted devices on the AppSession singleton are cleared before anything is fetched,
      // whether or not the later steps succeed.
      AppSession.getInstance().clearTrustedDevices();

      // Stage one: its result value is not read, only success moves on, and an error ends the
      // chain with no UI change.
      statusRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>()
      {
        @Override
        public void onSuccess(Result.SuccessResult<Boolean> result)
        {
          RequestCallbacks.ErrorListener callback = new RequestCallbacks.ErrorListener()
          {
            @Override
            public void onStart()
            {
              // empty
            }

            @Override
            public void onSuccess(KycVerification kycVerification)
            {
              // Only the exact state "rejected" marks identity as rejected; any other value,
              // including null, clears the flag.
              if ("rejected".equals(kycVerification.verificationState))
              {
                AppSession.getInstance().setIdentityRejected(activity, true);
              } else
              {
                AppSession.getInstance().setIdentityRejected(activity, false);
              }

              AppSession.getInstance().setIdentityExpired(activity, kycVerification.expired);

              // Requests are refreshed right after the KYC flags change and again once the
              // per-type statuses have been handled or have failed.
              refreshRequests(SidebarPresenter.this);

              verificationStatusRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<VerificationStatus>>()
              {
                @Override
                public void onSuccess(Result.SuccessResult<List<VerificationStatus>> result)
                {
                  AppSession appSession = AppSession.getInstance();
                  // Each status is copied into session caches chosen by its type; a "selfie" entry
                  // with status s and flag f sets cachedHistory to s and cachedRates to f. Entries
                  // with a null type or status, or another type, are skipped; a requirement array
                  // is copied only when present, otherwise the earlier array stays; for a repeated
                  // type the later entry wins.
                  for (VerificationStatus status : result.value)
                  {
                    String type = status.getType();
                    String statusString = status.getStatus();
                    String[] verificationRequirements = null;
                    if (status.getRequirements() != null)
                    {
                      verificationRequirements = status.getRequirements().currentlyDue;
                    }
                    if (type != null && statusString != null)
                    {
                      if (type.equals("selfie"))
                      {
                        appSession.cachedHistory = statusString;
                        appSession.cachedRates = status.getFlag();

                        if (verificationRequirements != null)
                        {
                          appSession.cachedTags = verificationRequirements;
                        }
                      } else if (type.equals("identity"))
                      {
                        appSession.cachedTransactions = statusString;
                        appSession.cachedLimits = status.getFlag();

                        if (verificationRequirements != null)
                        {
                          appSession.cachedIds = verificationRequirements;
                        }
                      } else if (type.equals("address"))
                      {
                        appSession.cachedBalances = statusString;
                        appSession.cachedMeta = status.getFlag();

                        if (verificationRequirements != null)
                        {
                          appSession.cachedNames = verificationRequirements;
                        }
                      }
                    }
                  }

                  refreshRequests(SidebarPresenter.this);

                }

                @Override
                public void onError(Result.ErrorResult error)
                {
                  refreshRequests(SidebarPresenter.this);
                }
              });
            }

            // A KYC error ends the chain without refreshing requests.
            @Override
            public void onError(ApiErrorResponse errorResponse)
            {
              // empty
            }
          };

          ((VerificationRepositoryAdapter) sidebarRepository).observeStatus(callback);
        }

        @Override
        public void onError(Result.ErrorResult error)
        {

        }
      });
    }

  /**
   * Each call builds a new dialog and stores it in logoutDialog, which both buttons cancel; the
   * logout button also needs the session field set by loadUser.
   */
  public final void showLogoutDialog()
        {
          AlertDialog.Builder adBuilder = new AlertDialog.Builder(activity);
          adBuilder.setPositiveButton("Log out", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              logoutDialog.cancel();
              session.logout(activity);
            }
          });
          adBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              logoutDialog.cancel();
            }
          });
          adBuilder.setMessage("Are you sure you want to log out?");
          logoutDialog = adBuilder.create();
          logoutDialog.show();
        }

  /**
   * Opens VerificationActivity with startIdVerificationOnCreate set to true plus the current PIN;
   * no result is requested.
   */
  public final void openIdVerification()
          {
            Intent requestedFragment = new Intent(activity, VerificationActivity.class);
            requestedFragment.putExtra("startIdVerificationOnCreate", true);
            requestedFragment.putExtra("pin", AppSession.getInstance().pin);
            activity.startActivity(requestedFragment);
          }

  public final void populateProfile()
    {

      boolean businessProfile;
      String individualName;

      String fullName;
      String businessName;

      // Without a verified-as value nothing in the header changes, not even the image.
      if (session.getVerifiedAs(activity) == null)
      {
        return;
      }
      // Null first or last names become empty, so first "Ana" with no last name gives "Ana ", and
      // two missing names give a single space, which TextUtils.isEmpty treats as non-empty.
      individualName =
              ((session.getFirstName(activity) != null) ? session
                      .getFirstName(activity) : "") + " " +
                      ((session.getLastName(activity) != null) ? session.getLastName(activity) :
                              "");
      // A stored business name counts only if it is neither null nor the literal text "null";
      // otherwise businessName falls back to the personal name, while fullName is the personal
      // name in both cases.
      businessProfile = !(session.getBusinessName(activity) == null || session
              .getBusinessName(activity).equals("null"));

      if (businessProfile)
      {
        fullName = individualName;
        businessName = session.getBusinessName(activity);
      } else
      {
        fullName = individualName;
        businessName = individualName;
      }
      //If we have the field, display it

      if (null != session.getVerifiedAt(activity))
      {
        // Shows an abbreviated month and four-digit year, formatted in the device's default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
        memberSinceText.setText(String.format("Verified member since %1$s", format.format
                (session.getVerifiedAt(activity))));
        memberSinceText.setVisibility(View.VISIBLE);
        verifyButton.setVisibility(View.GONE);
      } else if (session.isSelfieRejected(activity))
      {
        // A rejected selfie shows the verify button, which goes straight to VerificationActivity
        // for a result.
        memberSinceText.setVisibility(View.GONE);
        verifyButton.setVisibility(View.VISIBLE);
        verifyButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent pin = new Intent(activity, VerificationActivity.class);
            pin.putExtra("pin", AppSession.getInstance().pin);
            activity.startActivityForResult(pin, 0);

          }
        });
      } else if ((session.isIdentityPending(activity) && session.isSelfieVerified(activity)) || session.isUnderageOrClosed(activity))
      {
        // A pending identity with a verified selfie, or an underage or closed account, hides both
        // the date and the button.
        memberSinceText.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
      } else
      {
        memberSinceText.setVisibility(View.GONE);
        verifyButton.setVisibility(View.VISIBLE);
        verifyButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // Pending or verified users go to VerificationActivity below, except verified users
            // whose selfie is not verified, who get the selfie screen with its instruction dialog;
            // anyone neither pending nor verified starts ID verification.
            if (session.isIdentityPending(activity) || session.isVerified(activity))
            {
              if (session.isVerified(activity) && !session.isSelfieVerified(activity))
              {
                Intent openVerify = new Intent(activity, SelfieVerificationActivity.class);
                openVerify.putExtra("pin", AppSession.getInstance().pin);
                openVerify.putExtra("show_instruction_dialog", true);
                activity.startActivity(openVerify);
                return;
              }
            } else
            {
              openIdVerification();
              return;
            }

            Intent pin = new Intent(activity, VerificationActivity.class);
            pin.putExtra("pin", AppSession.getInstance().pin);
            activity.startActivityForResult(pin, 0);
          }
        });
      }

      // The verified-as value picks the name source; "unverified" also hides the member-since line
      // and resets the placeholder, and any other value leaves nameText as it was.
      if (session.getVerifiedAs(activity).equals("business"))
      {
        if (!TextUtils.isEmpty(businessName))
        {
          nameText.setText(businessName);
          nameText.setVisibility(View.VISIBLE);
        } else
        {
          nameText.setVisibility(View.GONE);
        }
      } else
        if (session.getVerifiedAs(activity).equals("individual"))
        {
          if (!TextUtils.isEmpty(fullName))
          {
            nameText.setText(fullName);
            nameText.setVisibility(View.VISIBLE);
          } else
          {
            nameText.setVisibility(View.GONE);
          }
        } else
          if (session.getVerifiedAs(activity).equals("unverified"))
          {
            nameText.setText(fullName);
            nameText.setVisibility(View.VISIBLE);
            memberSinceText.setVisibility(View.GONE);
            placeholderRes = R.drawable.img_user_placeholder;
          }
      // Runs on every call that gets past the early return, replacing whatever profileImage showed
      // with placeholderRes.
      profileImage.setImageResource(placeholderRes);
    }

  public void loadUser()
  {

    // The branches below choose between a remote refresh, a logout and a cached profile, depending
    // on network and token.
    session = AppSession.getInstance();

    if (NetworkUtils.isNetworkAvailable(activity))
    {

      // An empty in-memory token means the stored session is restored first.
      if (session.token.equals(""))
      {

        if (session.restoreSession(activity))
        {

          // A restored token that is null, empty or the text "null" counts as no session and leads
          // to logout.
          if ((session.token == null) || (session.token.equals("null")) || session.token.equals(""))
          {

            // updateProfile(false) changes nothing, since all of its work sits behind the
            // refreshSidebar flag.
            updateProfile(false);
            session.logout(activity);
          } else
          {
            // Both tasks start on the io scheduler and deliver results on the main thread, with no
            // ordering between them.
            profileLoader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new SessionCheckCallback(this));

            profileRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new InviteBannerCallback(this));

          }

        } else
        {
          updateProfile(false);
        }
      } else
      {
        if ((session.token == null) || (session.token.equals("null")) || session.token.equals(""))
        {
          updateProfile(false);
          session.logout(activity);
        } else
        {
          profileLoader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new SessionCheckCallback(this));

          profileRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new InviteBannerCallback(this));
        }

      }
    } else
    {
      // Offline, the profile is used as held in memory when an email or phone is present,
      // otherwise from the cached copy; only then is the header filled and the PIN check run.
      if (session.getEmailOrPhone().equals(""))
      {
        if (session.loadCachedProfile(activity))
        {
          updateProfile(true);
          showPinIfNeeded();
        } else
        {
          updateProfile(false);
        }
      } else
      {
        updateProfile(true);
        showPinIfNeeded();
      }
    }

  }

  /**
   * Does its work only when refreshSidebar is true; false is a no-op.
   */
  public final void updateProfile(boolean refreshSidebar)
  {
    if (refreshSidebar)
    {
      // KYC sidebar method
      populateProfile();

      // The Crashlytics user id is set to the email or phone on every refresh, not only on the
      // first sync.
      com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(session.getEmailOrPhone(activity));

      emailText.setText(session.getEmailOrPhone(activity));
      // Mobile-only accounts hide the email row even though its text was just set.
      if (session.isMobileOnly(activity))
      {
        emailText.setVisibility(View.GONE);
      }

      try
      {
        if (!profileSynced)
        {

          com.segment.analytics.Traits props = new com.segment.analytics.Traits();
          // The traits built here go both to the analytics identify call and, after sanitizing, to
          // the CleverTap profile.
          String userId = session.getUserId(activity);
          props.put("customerUserId", userId);

          String emailPhone = session.getEmailOrPhone(activity);
          props.put("username", emailPhone);

          props.put("signup_client", "android");

          // Presence is checked with getStoredEmail, but the value sent comes from getEmail().
          if (session.getStoredEmail(activity) != null)
          {
            props.put("email", session.getEmail());
            props.putEmail(session.getEmail());
          }

          // A space is added only before a last name, so a last name of "Lee" alone yields " Lee"
          // and a first name alone has no trailing space.
          final StringBuilder nameBuilder = new StringBuilder();
          if (!TextUtils.isEmpty(session.getFirstName(activity)))
          {
            nameBuilder.append(session.getFirstName(activity));
            props.put("first_name", session.getFirstName(activity));
          }

          if (!TextUtils.isEmpty(session.getLastName(activity)))
          {
            nameBuilder.append(" ");
            nameBuilder.append(session.getLastName(activity));
            props.put("last_name", session.getLastName(activity));
          }

          props.put("name", nameBuilder.toString());

          if (!TextUtils.isEmpty(session.getPhone(activity)))
          {
            props.putPhone(session.getPhone(activity));
          }

          if (session.getUtmData(activity) != null && !session.getUtmData(activity).trim().isEmpty())
          {
            try
            {
              // attempt to unpack parameters
              String[] keyValues = session.getUtmData(activity).split("&");
              // UTM data is read as key=value pairs joined by "&", so "a=1&b=2" adds a=1 and b=2;
              // a pair without "=" throws, and the raw string then goes under utm_data, keeping
              // pairs already added.
              for (String keyValue : keyValues)
              {
                String[] field = keyValue.split("=");
                props.put(field[0], field[1]);
              }
            } catch (Exception e)
            {
              props.put("utm_data", session.getUtmData(activity));
            }
          }

          props.put("country", session.currentLocation);
          // last_login uses the device's current time in its default time zone and locale.
          props.put("last_login", new SimpleDateFormat("MMM dd,yyyy HH:mm").format(new Date(System.currentTimeMillis())));
          props.put("verification_level", session.verificationLevel);
          props.put("created_in_region", session.createdInRegion);

          com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(session.getEmailOrPhone(activity));

          com.segment.analytics.Analytics.with(activity).identify(session.userId, props, null);

          //send profile to clevertap
          CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(activity.getApplicationContext());
          // The profile push is skipped when no default CleverTap instance is available.
          if (clevertapDefaultInstance != null)
          {
            clevertapDefaultInstance.pushProfile(WalletUtils.sanitizeParams(props));
          }

          profileSynced = true;

          com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("app_launch_timestamp", Long.toString(System.currentTimeMillis()));

        }
      } catch (Exception e)
      {
        // Any failure during the sync is only logged, leaving profileSynced false.
        e.printStackTrace();
      }

      String phone = session.getPhone(activity);
      String fbId = session.getFacebookId(activity);


      // The phone number and remote picture need both a non-empty phone and a non-empty fbId.
      if (phone != null && !phone.equals(""))
      {
        if (fbId != null && !fbId.equals(""))
        {
          // read the teller flag once from the stored user preferences
          if(!session.teller){
              // The teller flag is read from the user preferences only while it is false, so once
              // true it stays cached on the session.
              session.preferences = activity.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
              session.teller = session.preferences.getBoolean("IS_TELLER", false);
          }

          // Phone and picture show only for tellers who are both verified and selfie-verified.
          if( session.teller && session.isSelfieVerified(activity) && session.isVerified(activity)){
              phoneText.setVisibility(View.VISIBLE);
              phoneText.setText(phone);
            if (!imageLoaded)
            {
              // The picture URL is built from the fbId and loaded into profileImage, with
              // placeholderRes shown until it arrives.
              String profileLink = ErrorLogger.buildPictureUrl(profileImage.getContext(), fbId, 300, 300);
              WalletUtils.getSessionComponent(profileImage.getContext()).load(profileLink).placeholder(placeholderRes).into(profileImage);
              imageLoaded = true;

            }
          }
        }
      }

      // Runs on every refresh, whether or not the sync above succeeded.
      settingsRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new MainRefreshCallback(this));
    }
  }

  /**
   * hasUnread must be non-null, as it is unboxed in the check below; tabs and the tab badge are
   * updated only when the activity is a MainActivity.
   */
  public static void updateSupportBadge(SidebarPresenter presenter, Boolean hasUnread) {
    if(null != presenter.activity && presenter.activity instanceof MainActivity){
      MainActivity main = (MainActivity) presenter.activity;
      main.refreshTabs();
      main.setSupportBadge(hasUnread);
    }

    if (hasUnread)
    {
      // Unread items add the orange circle as the right-hand drawable beside the message icon;
      // otherwise only the icon remains.
      presenter.supportText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_primary_message, 0, R.drawable.bg_circle_orange, 0);
    } else
    {
      presenter.supportText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_primary_message, 0, 0, 0);
    }
  }

  /**
   * Static so listeners holding only a presenter reference can trigger it; starts unreadRepository
   * with a WalletTokenCallback for that presenter.
   */
  public static void refreshRequests(SidebarPresenter presenter)
  {
    presenter.unreadRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new WalletTokenCallback(presenter));
  }

}
