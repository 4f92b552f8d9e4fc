/*
 * Reacts to a TLS support check for MainActivity by showing one of two non-cancelable dialogs,
 * each preceded by a "TLS Notification" analytics event with its type. onProgress covers a needed
 * Google Play Services update and links to its Play Store page; onStart covers an unsupported OS
 * and opens the device-info settings. Every button in both dialogs finishes MainActivity, so the
 * user cannot continue past either dialog; the other callbacks do nothing.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;


import com.braletix.coinsapp.views.MainActivity;

import androidx.appcompat.app.AlertDialog;

import app.ssl.TaskCallback;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class TlsUpdateHandler implements TaskCallback {
    public final MainActivity activity;

    public TlsUpdateHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The progress value is ignored: each call logs the event and shows a new dialog.
     */
    public void onProgress(int progress) {
        Analytics analytics = Analytics.with(activity);
        Properties properties = new Properties();
        properties.put("type", "Play Store Update Needed");
        analytics.track("TLS Notification", properties, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage("In order to continue using ExampleWallet, please take a minute to update your " +
                "Google Play Services.");
        // setCancelable(false) stops the back key and outside taps from closing it, so one of the
        // two buttons must be pressed.
        dialogBuilder.setCancelable(false);

        DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The market: scheme opens the Play Store page for Google Play Services;
                // startActivity throws ActivityNotFoundException when no app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.gms&hl=en"));
                activity.startActivity(intent);
                activity.finish();
            }
        };
        dialogBuilder.setPositiveButton("Update Now", updateClickListener);

        DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        dialogBuilder.setNegativeButton("Dismiss", dismissClickListener);

        dialogBuilder.create().show();
    }

    public void onError() {
        // no-op
    }

    public void onStart() {
        Analytics analytics = Analytics.with(activity);
        Properties properties = new Properties();
        properties.put("type", "OS Update Needed");
        analytics.track("TLS Notification", properties, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage("For security reasons, ExampleWallet is no longer supported on your current OS. " +
                "Please check if OS updates are available for your phone.");
        dialogBuilder.setCancelable(false);

        DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system device-info screen, where the OS version is shown.
                Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                activity.startActivity(intent);
                activity.finish();
            }
        };
        dialogBuilder.setPositiveButton("Check for Updates", updateClickListener);

        DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        dialogBuilder.setNegativeButton("Dismiss", dismissClickListener);

        dialogBuilder.create().show();
    }

    public void onComplete() {
        // no-op
    }

    public void onCancel() {
        // no-op
    }
}
