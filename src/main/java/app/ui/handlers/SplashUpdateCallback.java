package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.braletix.coinsapp.views.SplashActivity;

import d.b.k.m_2;

import app.ssl.TaskCallback;
import f.r.a.b_2;
import f.r.a.t_2;

/**
 * Splash prompts after a TLS support check. onProgress asks for a Play Services update and onStart
 * for an OS update, and the other callbacks do nothing.
 */
public class SplashUpdateCallback implements TaskCallback {
  public final SplashActivity activity;

  public SplashUpdateCallback(SplashActivity activity) {
    this.activity = activity;
  }

  /**
   * The progress value is ignored. Any call shows the Play Services prompt.
   */
  @Override public void onProgress(int progress) {
    b_2 tracker = b_2.b(activity);
    t_2 trackParams = new t_2();
    trackParams.b.put("type", "Play Store Update Needed");
    tracker.a("TLS Notification", trackParams, null);
    m_2.a builder = new m_2.a(activity);
    builder
        .a.h =
        "In order to continue using Walletly, please take a minute to update your Google Play Services.";
    builder
        .a.r = false;

    // Both buttons finish the splash, so startup never continues past this prompt.
    DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Opens the store listing for Google Play Services through the market scheme.
        Intent in =
            new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.gms&hl=en"));
        activity.startActivity(in);
        activity.finish();
      }
    };
    builder
        .a.i = "Update Now";
    builder
        .a.k = updateListener;

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        activity.finish();
      }
    };

    builder
        .a.l = "Dismiss";
    builder
        .a.n = dismissListener;
    builder.a().show();
  }

  /**
   * No prompt is shown on error, cancel or completion.
   */
  @Override public void onError() {

  }

  @Override public void onStart() {
    b_2 tracker = b_2.b(activity);
    t_2 trackParams = new t_2();
    trackParams.b.put("type", "OS Update Needed");
    tracker.a("TLS Notification", trackParams, null);
    m_2.a builder = new m_2.a(activity);
    builder
        .a.h =
        "For security reasons, Walletly is no longer supported on your current OS. Please check if OS updates are available for your phone.";
    builder
        .a.r = false;

    DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Opens the device-info settings screen, and the splash finishes straight after launching
        // it.
        Intent in = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        activity.startActivity(in);
        activity.finish();
      }
    };

    builder
        .a.i = "Check for Updates";
    builder
        .a.k = updateListener;

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        activity.finish();
      }
    };

    builder
        .a.l = "Dismiss";
    builder
        .a.n = dismissListener;
    builder.a().show();
  }

  @Override public void onCancel() {

  }

  @Override public void onComplete() {

  }
}
