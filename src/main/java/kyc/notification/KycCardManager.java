/*
 * Runs the KYC notification card shown in a container on an activity. createCard picks a card code
 * for the current session, and setCard stores the card that the click listeners read when they
 * fire. Each listener logs a "KYC Status Notification" analytics event and then either hides the
 * card, opens a verification, help or web screen, or hands off to the permission controller.
 * Camera access for selfie verification goes through presenter. handleResult passes request code 5
 * back to presenter, and KycCardHost opens the selfie screen on grant.
 */
package kyc.notification;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.account.ChangeRequest;
import app.account.SelfieUploader;
import app.mobile.core.account.AppSession;
import app.auth.DevicePrefs;
import app.config.AppUtils;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;
import app.kyc.domain.KycStatus;
import app.permission.ui.PermissionController;
import app.kyc.notification.NotificationFactory;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.helpcenter.home.HelpCenterActivity;
import com.braletix.coinsapp.settings.stopchange.StopChangeActivity;
import com.braletix.coinsapp.views.SelfieVerificationActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;

import java.io.Serializable;
import java.util.Map;

import zendesk.support.RequestUpdates;

public class KycCardManager implements Serializable {

  public final Activity activity;
  public final ViewGroup container;

  /**
   * Most listeners call card.getTypeName() before anything else, so this must be set through
   * setCard before those listeners can fire.
   */
  public KycCard card;
  public KycCard fallbackCard;
  /**
   * dismissNewMessageListener casts this to HelpCenterUpdates, so whatever is set here must be
   * that type when that listener runs.
   */
  public HelpCenterCallbacks requestHandler;
  public final SelfieUploader selfieUploader;
  /**
   * Not assigned in this class; it must be set from outside before verifyNotSubmittedListener or
   * handleResult runs, or they throw NullPointerException.
   */
  public PermissionController presenter;

  public KycCardManager(Activity activity, ViewGroup container) {
    this.activity = activity;
    this.container = container;
    this.selfieUploader = new SelfieUploader();
  }

  public void setRequestHandler(HelpCenterCallbacks handler) {
    this.requestHandler = handler;
  }

  /**
   * Like the other launchers, this passes the session pin and reads AppSession.getInstance()
   * without a null check.
   */
  public final void openHelpCenter() {
    Intent intent = new Intent(activity, HelpCenterActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    activity.startActivity(intent);
  }

  /**
   * Unlike openVerificationScreen, this sets the flag that starts ID verification on arrival and
   * sets no scroll target.
   */
  public final void openVerification() {
    Intent intent = new Intent(activity, VerificationActivity.class);
    intent.putExtra("startIdVerificationOnCreate", true);
    intent.putExtra("pin", AppSession.getInstance().pin);
    activity.startActivity(intent);
  }

  public final void openSelfieVerification() {
    Intent intent = new Intent(activity, SelfieVerificationActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    // Passes the uploader's selfie id only when it already holds one; otherwise the screen starts
    // without a verification id.
    if (selfieUploader.selfieId != null) {
      intent.putExtra("verificationId", selfieUploader.selfieId);
    }
    // Request code 7 is not consumed by handleResult, which returns false for it, so the host
    // activity must route that result itself.
    activity.startActivityForResult(intent, 7);
  }

  /**
   * Logs a "not submitted" dismissal, then hides the card, marks onboarding as shown on the
   * application object, and stores prompt count 4 when a session exists.
   */
  public final View.OnClickListener dismissNotSubmittedListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "not submitted");
      params.putValue("action", "User dismissed notification");
      tracker.track("KYC Status Notification", params, null);

      // The container may be null, so each view is hidden only when present; the card is
      // null-checked here although getTypeName above already needed it.
      if (container != null) container.setVisibility(View.GONE);
      if (card != null) card.getView().setVisibility(View.GONE);

      // The cast requires the application context to be a MainApplication, or it throws
      // ClassCastException.
      MainApplication app = (MainApplication) activity.getApplicationContext();
      app.setOnboardingShown(true);

      AppSession session = AppSession.getInstance();
      if (session != null) {
        session.setKycPromptCount(activity, 4);
      }
    }
  };

  /**
   * Same steps as the not-submitted dismissal; only the logged status, "pending", differs.
   */
  public final View.OnClickListener dismissPendingListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "pending");
      params.putValue("action", "User dismissed notification");
      tracker.track("KYC Status Notification", params, null);

      if (container != null) container.setVisibility(View.GONE);
      if (card != null) card.getView().setVisibility(View.GONE);

      MainApplication app = (MainApplication) activity.getApplicationContext();
      app.setOnboardingShown(true);

      AppSession session = AppSession.getInstance();
      if (session != null) {
        session.setKycPromptCount(activity, 4);
      }
    }
  };

  /**
   * Unlike the other dismissals, this one leaves the prompt count alone. It saves the current
   * per-request update counts for the user and then clears the help-center update flag.
   */
  public final View.OnClickListener dismissNewMessageListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "new message");
      params.putValue("action", "User dismissed notification");
      tracker.track("KYC Status Notification", params, null);

      if (container != null) container.setVisibility(View.GONE);
      if (card != null) card.getView().setVisibility(View.GONE);

      MainApplication app = (MainApplication) activity.getApplicationContext();
      app.setOnboardingShown(true);

      HelpCenterUpdates updates = (HelpCenterUpdates) requestHandler;
      RequestUpdates requestUpdates = updates.requestUpdates;
      if (requestUpdates != null) {
        Map<String, Integer> updatesCount = requestUpdates.getRequestUpdates();
        // Reads userId straight from AppSession.getInstance(), so a session must exist when this
        // listener fires.
        DevicePrefs.saveSupportNotifications(updates.context, AppSession.getInstance().userId, updatesCount);
      }

      // Runs even when requestUpdates is null, so hasUpdates is cleared and the listener notified
      // either way.
      updates.hasUpdates = false;
      updates.notifyListener();
    }
  };

  /**
   * Same dismissal steps as the not-submitted case, logged with status "rejected".
   */
  public final View.OnClickListener dismissRejectedListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "rejected");
      params.putValue("action", "User dismissed notification");
      tracker.track("KYC Status Notification", params, null);

      if (container != null) container.setVisibility(View.GONE);
      if (card != null) card.getView().setVisibility(View.GONE);

      MainApplication app = (MainApplication) activity.getApplicationContext();
      app.setOnboardingShown(true);

      AppSession session = AppSession.getInstance();
      if (session != null) {
        session.setKycPromptCount(activity, 4);
      }
    }
  };

  /**
   * Same dismissal steps again, logged with status "success".
   */
  public final View.OnClickListener dismissSuccessListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "success");
      params.putValue("action", "User dismissed notification");
      tracker.track("KYC Status Notification", params, null);

      if (container != null) container.setVisibility(View.GONE);
      if (card != null) card.getView().setVisibility(View.GONE);

      MainApplication app = (MainApplication) activity.getApplicationContext();
      app.setOnboardingShown(true);

      AppSession session = AppSession.getInstance();
      if (session != null) {
        session.setKycPromptCount(activity, 4);
      }
    }
  };

  /**
   * Logs a fixed "Re-Verification" type instead of the card label, so it does not read card and
   * works before setCard. It then opens an external help article.
   */
  public final View.OnClickListener faqListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      params.putValue("type", "Re-Verification");
      params.putValue("action", "User clicks FAQ");
      params.putValue("location", "Wallet");
      tracker.track("KYC Status Notification", params, null);

      AppUtils.openUrl(activity, "https://support.example/hc/en-us/articles/360000559382-Why-do-I-need-to-update-my-verification-");
    }
  };

  /**
   * Logs status "rejected" and opens verification scrolled to level 1; the level 2 and level 3
   * listeners below differ only in the scroll target.
   */
  public final View.OnClickListener verifyLevel1Listener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "rejected");
      params.putValue("action", "User verifies account");
      tracker.track("KYC Status Notification", params, null);

      openVerificationScreen("SCROLL_TO_LEVEL1");
    }
  };

  public final View.OnClickListener verifyLevel2Listener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "rejected");
      params.putValue("action", "User verifies account");
      tracker.track("KYC Status Notification", params, null);

      openVerificationScreen("SCROLL_TO_LEVEL2");
    }
  };

  public final View.OnClickListener verifyLevel3Listener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "rejected");
      params.putValue("action", "User verifies account");
      tracker.track("KYC Status Notification", params, null);

      openVerificationScreen("SCROLL_TO_LEVEL3");
    }
  };

  /**
   * Does not open selfie verification directly; it asks presenter to check camera permission
   * first, and KycCardHost.onGranted opens the selfie screen.
   */
  public final View.OnClickListener verifyNotSubmittedListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "not submitted");
      params.putValue("action", "User verifies account");
      tracker.track("KYC Status Notification", params, null);

      presenter.checkPermission();
    }
  };

  /**
   * Logs status "pending" and sends the user to an external consent form page instead of an in-app
   * screen.
   */
  public final View.OnClickListener consentFormListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "pending");
      params.putValue("action", "User verifies account");
      tracker.track("KYC Status Notification", params, null);

      AppUtils.openUrl(activity, "https://forms.example/forms/parental_consent_form_for_the_use_of_services");
    }
  };

  /**
   * Logs a "not submitted" verify action and opens verification with ID verification started on
   * arrival.
   */
  public final View.OnClickListener verifyAccountListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "not submitted");
      params.putValue("action", "User verifies account");
      tracker.track("KYC Status Notification", params, null);

      openVerification();
    }
  };

  /**
   * Like faqListener, this logs a fixed type with location "Wallet" and never reads card. It then
   * opens the same auto-start verification flow.
   */
  public final View.OnClickListener reVerifyListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      params.putValue("type", "Re-Verification");
      params.putValue("action", "User verifies account");
      params.putValue("location", "Wallet");
      tracker.track("KYC Status Notification", params, null);

      openVerification();
    }
  };

  /**
   * Logs the stop-change click, then opens the stop-change screen with the ChangeRequest only when
   * the card's intent carries "updateRequest"; otherwise the click is only logged.
   */
  public final View.OnClickListener stopChangeListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("action", "User Clicks Stop Change");
      params.putValue("location", "wallet");
      tracker.track("KYC Status Notification", params, null);

      if (card.intent != null && card.intent.hasExtra("updateRequest")) {
        ChangeRequest request =
            (ChangeRequest) card.intent.getSerializableExtra("updateRequest");
        StopChangeActivity.start(activity,
            request);
      }
    }
  };

  /**
   * Generic dismissal used with stop-change cards. It logs "User Clicks Dismiss" with location
   * "wallet" rather than a status, then hides the card and marks onboarding as shown.
   */
  public final View.OnClickListener dismissListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("action", "User Clicks Dismiss");
      params.putValue("location", "wallet");
      tracker.track("KYC Status Notification", params, null);

      if (container != null) container.setVisibility(View.GONE);
      if (card != null) card.getView().setVisibility(View.GONE);

      MainApplication app = (MainApplication) activity.getApplicationContext();
      app.setOnboardingShown(true);

      // Prompt counts are written only when a session exists; with none, the card is still hidden.
      AppSession session = AppSession.getInstance();
      if (session != null) {
        if (card.intent != null && card.intent.hasExtra("updateRequest")) {
          ChangeRequest request =
              (ChangeRequest) card.intent.getSerializableExtra("updateRequest");
          int status = Integer.parseInt(request.requestId);
          session.setKycPromptCount(activity, status);
        }

        session.setKycPromptCount(activity, 4);
      }
    }
  };

  /**
   * Logs that the user viewed a new message and opens the help center.
   */
  public final View.OnClickListener viewMessageListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Analytics tracker = Analytics.with(activity);
      Properties params = new Properties();
      String cardType = card.getTypeName();
      params.putValue("type", cardType);
      params.putValue("status", "new message");
      params.putValue("action", "User Views Message");
      tracker.track("KYC Status Notification", params, null);

      openHelpCenter();
    }
  };

  // Picks the KYC refresh card that applies to the current session, or null when none does.
  public KycCard createCard() {

    // With no session there is nothing to evaluate, so the container is hidden and no card is
    // returned.
    AppSession session = AppSession.getInstance();
    if (session == null) {
      container.setVisibility(View.GONE);
      return null;
    }

    // The factory turns a card code into a ready card for this activity and container; KycStatus
    // answers the per-document status and tag checks below.
    NotificationFactory factory = new NotificationFactory(activity, session, container);
    KycStatus status = new KycStatus(session);

    // Branches are tested in order and the first match wins. Example: a session with kycReminder
    // set and no pending or rejected identity, address or selfie gets code 20, even if a refresh
    // is also due.
    if (session.kycReminder && !session.isIdentityPending(activity) &&
        !session.isIdentityRejected(activity) && !session.isAddressRejected(activity) &&
        !session.isSelfieRejected(activity)) {
      return factory.create(20);

    } else if (session.regularKycRefresh && session.kycDeadline == null &&
        status.needsAnyRefresh()) {
      // Regular refresh with no deadline gives 21; the next branch gives 22 when a deadline is
      // set. Both require that some document still needs a refresh.
      return factory.create(21);

    } else if (session.regularKycRefresh && session.kycDeadline != null &&
        status.needsAnyRefresh()) {
      return factory.create(22);

    } else if (session.kycRefreshOverdue && status.needsAnyRefresh()) {
      // An overdue refresh is checked only after both regular-refresh branches, so a session with
      // regularKycRefresh and a pending refresh never reaches 23 or 29.
      return factory.create(23);

    } else if (session.kycRefreshFailed && status.needsAnyRefresh()) {
      return factory.create(29);

    } else if ((session.regularKycRefresh || session.kycRefreshFailed || session.kycRefreshOverdue)
        && status.hasStatus("address", "rejected")) {
      // The rejection branches need any one of the three refresh flags and test address, then
      // selfie, then identity. Example: with address and selfie both rejected, code 30 wins over
      // 25.
      return factory.create(30);

    } else if ((session.regularKycRefresh || session.kycRefreshFailed || session.kycRefreshOverdue)
        && status.hasStatus("selfie", "rejected")) {
      return factory.create(25);

    } else if ((session.regularKycRefresh || session.kycRefreshFailed || session.kycRefreshOverdue)
        && status.hasStatus("identity", "rejected")) {
      return factory.create(27);

    } else if ((session.regularKycRefresh || session.kycRefreshFailed || session.kycRefreshOverdue)
        && status.hasStatus("selfie", "pending") && status.hasTag(
        "selfie", "regular_kyc_refresh") && status.hasStatus(
        "identity", "pending") && status.hasTag("identity",
        "regular_kyc_refresh") && (!status.needsAddressRefresh() || status.hasStatus(
        "address", "null") || (status.hasStatus("address",
        "pending") && status.hasTag("address", "regular_kyc_refresh")))) {
      // Code 24 needs selfie and identity both pending and tagged for regular refresh. Address
      // must also either need no refresh, have status "null", or be pending with the same tag.
      return factory.create(24);

    } else if (status.hasTag("address", "regular_kyc_refresh")
        && status.hasStatus("address", "approved")) {
      // The last three branches need no session refresh flag. They check for an approved,
      // refresh-tagged document in the order address, identity, selfie.
      return factory.create(31);

    } else if (status.hasTag("identity", "regular_kyc_refresh")
        && status.hasStatus("identity", "approved")) {
      return factory.create(28);

    } else if (status.hasTag("selfie", "regular_kyc_refresh")
        && status.hasStatus("selfie", "approved")) {
      return factory.create(26);

    }

    // Null means no refresh card applies; unlike the no-session case, the container is left as it
    // is.
    return null;
  }

  /**
   * Listeners read card when clicked, so replacing it changes what later clicks log and act on.
   */
  public void setCard(KycCard kycCard) {
    this.card = kycCard;
  }

  /**
   * Consumes only request code 5, the camera-permission request from KycCardHost, and returns
   * false for every other code so the caller can handle it.
   */
  public boolean handleResult(int requestCode) {
    if (requestCode != 5) {
      return false;
    }
    presenter.ensureGranted();
    return true;
  }

  /**
   * scrollTo travels as EXTRA_SCROLL_TO; the level listeners pass "SCROLL_TO_LEVEL1" through
   * "SCROLL_TO_LEVEL3".
   */
  public final void openVerificationScreen(String scrollTo) {
    Intent intent = new Intent(activity, VerificationActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("EXTRA_SCROLL_TO", scrollTo);
    activity.startActivity(intent);
  }

}
