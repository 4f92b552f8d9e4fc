/*
 * Launches the identity, selfie and phone verification screens from prompt buttons. Each public
 * listener field logs an analytics event, with the clicked action as a property, and then calls
 * one of the start methods. Each start method opens its screen with the session PIN in the intent.
 * retryClick logs nothing and instead passes the stored identityVerification to the
 * additional-details screen.
 */
package app.wallet.card.prompt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.views.AdditionalIdDetailsActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.verification.KycVerification;

public class VerificationPromptController
{
  public final Activity activity;
  public final ViewGroup container;
  /**
   * Never assigned in this class, but retryClick reads it, so it has to be set before that
   * listener fires or setRejected is called on null.
   */
  public KycVerification identityVerification;
  public PromptItem verifyIdItem;
  public PromptItem verifyPhoneItem;
  
  public VerificationPromptController(Activity activity, ViewGroup container)
  {
    this.activity = activity;
    this.container = container;
  }
  
  /**
   * Marks the verification rejected before attaching it as an extra, so the screen gets it with
   * that flag set; the caller's object is changed as well.
   */
  public final void startAdditionalDetails(KycVerification verification)
  {
    verification.setRejected(true);
    Intent intent = new Intent(this.activity, AdditionalIdDetailsActivity.class);
    intent.putExtra("pin", AppSession.getInstance().pin);
    intent.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
    this.activity.startActivity(intent);
  }
  
  /**
   * Same launch as startIdVerification with EXTRA_START_NEW_OR_DRAFT_ID_VERIF added. Both the
   * expired-ID listener and the refresh listener use it.
   */
  public final void startExpiredIdVerification()
  {
    Intent intent = new Intent(this.activity, VerificationActivity.class);
    intent.putExtra("startIdVerificationOnCreate", true);
    intent.putExtra("EXTRA_START_NEW_OR_DRAFT_ID_VERIF", true);
    intent.putExtra("pin", AppSession.getInstance().pin);
    this.activity.startActivity(intent);
  }
  
  /**
   * Opens VerificationActivity with startIdVerificationOnCreate and without the draft flag that
   * startExpiredIdVerification adds.
   */
  public final void startIdVerification()
  {
    Intent intent = new Intent(this.activity, VerificationActivity.class);
    intent.putExtra("startIdVerificationOnCreate", true);
    intent.putExtra("pin", AppSession.getInstance().pin);
    this.activity.startActivity(intent);
  }
  
  /**
   * Opens the phone-update screen with EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN set to true alongside
   * the PIN.
   */
  public final void startPhoneUpdate()
  {
    Intent intent = new Intent(this.activity, UpdatePhoneActivity.class);
    intent.putExtra("EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN", true);
    intent.putExtra("pin", AppSession.getInstance().pin);
    this.activity.startActivity(intent);
  }
  
  /**
   * Same VerificationActivity as the ID launches, but flagged with startSelfieOnCreate instead.
   */
  public final void startSelfieVerification()
  {
    Intent intent = new Intent(this.activity, VerificationActivity.class);
    intent.putExtra("startSelfieOnCreate", true);
    intent.putExtra("pin", AppSession.getInstance().pin);
    this.activity.startActivity(intent);
  }
  
  /**
   * The listeners are fields created along with the controller, so one instance can serve any
   * number of buttons. Each anonymous class reaches the controller through
   * VerificationPromptController.this.
   */
  public final View.OnClickListener verifyPhoneClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Analytics tracker = Analytics.with(VerificationPromptController.this.activity);
      Properties params = new Properties();
      params.putValue("action", "User Clicks Verify Phone");
      tracker.track("Western Union Verif Prompt", params, null);
      VerificationPromptController.this.startPhoneUpdate();
    }
  };
  
  /**
   * Reads identityVerification when clicked, not when created, so a value set after this listener
   * is attached is still used.
   */
  public final View.OnClickListener retryClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      VerificationPromptController.this.startAdditionalDetails(VerificationPromptController.this.identityVerification);

    }
  };
  
  public final View.OnClickListener selfieClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Analytics tracker = Analytics.with(VerificationPromptController.this.activity);
      Properties params = new Properties();
      params.putValue("action", "User Clicks Take Selfie");
      tracker.track("Western Union Verif Prompt", params, null);
      VerificationPromptController.this.startSelfieVerification();
    }
  };
  
  public final View.OnClickListener verifyIdClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Analytics tracker = Analytics.with(VerificationPromptController.this.activity);
      Properties params = new Properties();
      params.putValue("action", "User Clicks Verify ID");
      tracker.track("Western Union Verif Prompt", params, null);
      VerificationPromptController.this.startIdVerification();
    }
  };
  
  public final View.OnClickListener verifyExpiredIdClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Analytics tracker = Analytics.with(VerificationPromptController.this.activity);
      Properties params = new Properties();
      params.putValue("action", "User Clicks Verify Expired ID");
      tracker.track("Western Union Verif Prompt", params, null);
      VerificationPromptController.this.startExpiredIdVerification();
    }
  };

  /**
   * Logs under a different event name from the other prompt listeners but launches the same
   * expired-ID flow as verifyExpiredIdClick.
   */
  public final View.OnClickListener refreshClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Analytics tracker = Analytics.with(VerificationPromptController.this.activity);
      Properties params = new Properties();
      params.putValue("action", "User Clicks Refresh");
      tracker.track("ID Requires Refresh", params, null);
      VerificationPromptController.this.startExpiredIdVerification();
    }
  };
  
}
