/*
 * TaskCallback for SplashActivity that turns two of its callbacks into blocking update prompts:
 * onProgress asks for a Google Play services update and onStart asks for an OS update. Each one
 * records a "TLS Notification" event with its type and shows a non-cancelable dialog. The positive
 * button opens the matching store page or settings screen and finishes the activity, and Dismiss
 * just finishes it. onError, onCancel and onComplete do nothing.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.braletix.coinsapp.views.SplashActivity;

import androidx.appcompat.app.AlertDialog;

import app.ssl.TaskCallback;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class SplashUpdateCallback implements TaskCallback {
  public final SplashActivity activity;

  public SplashUpdateCallback(SplashActivity activity) {
    this.activity = activity;
  }

  /**
   * The progress value is ignored; every call shows the prompt, so two calls stack two dialogs.
   */
  @Override public void onProgress(int progress) {
    Analytics tracker = Analytics.with(activity);
    Properties trackParams = new Properties();
    trackParams.put("type", "Play Store Update Needed");
    tracker.track("TLS Notification", trackParams, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder
        .setMessage(
        "In order to continue using Walletly, please take a minute to update your Google Play Services.");
    // Because the dialog cannot be cancelled, back presses and outside taps are ignored, and both
    // buttons end by finishing the activity.
    builder
        .setCancelable(false);

    DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        Intent in =
            new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.gms&hl=en"));
        // The market: URI needs an app that handles it; if none is installed, startActivity throws
        // ActivityNotFoundException before finish runs.
        activity.startActivity(in);
        activity.finish();
      }
    };
    builder
        .setPositiveButton("Update Now", updateListener);

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        activity.finish();
      }
    };

    builder
        .setNegativeButton("Dismiss", dismissListener);
    builder.create().show();
  }

  @Override public void onError() {

  }

  @Override public void onStart() {
    Analytics tracker = Analytics.with(activity);
    Properties trackParams = new Properties();
    trackParams.put("type", "OS Update Needed");
    tracker.track("TLS Notification", trackParams, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder
        .setMessage(
        "For security reasons, Walletly is no longer supported on your current OS. Please check if OS updates are available for your phone.");
    builder
        .setCancelable(false);

    DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // ACTION_DEVICE_INFO_SETTINGS opens the system's device information screen, where OS
        // updates are usually reached.
        Intent in = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        activity.startActivity(in);
        activity.finish();
      }
    };

    builder
        .setPositiveButton("Check for Updates", updateListener);

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        activity.finish();
      }
    };

    builder
        .setNegativeButton("Dismiss", dismissListener);
    // Building and showing happen together, and no reference is kept, so nothing here can dismiss
    // the prompt later.
    builder.create().show();
  }

  @Override public void onCancel() {

  }

  @Override public void onComplete() {

  }
}
