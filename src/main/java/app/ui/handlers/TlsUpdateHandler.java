package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertController;

import com.braletix.coinsapp.views.MainActivity;

import d.b.k.m_2;

import app.ssl.TaskCallback;
import f.r.a.b_2;
import f.r.a.t_2;

/**
 * Shows blocking update dialogs on TLS checks. Every button finishes MainActivity.
 */
public class TlsUpdateHandler implements TaskCallback {
    public final MainActivity activity;

    public TlsUpdateHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Despite its name, this logs and shows the Play services update prompt.
     */
    public void onProgress(int progress) {
        b_2 analytics = b_2.b(activity);
        t_2 properties = new t_2();
        properties.b.put("type", "Play Store Update Needed");
        analytics.a("TLS Notification", properties, null);

        m_2.a dialogBuilder = new m_2.a(activity);
        final AlertController.b_2 params = dialogBuilder.a;
        params.h = "In order to continue using ExampleWallet, please take a minute to update your " +
                "Google Play Services.";
        params.r = false;

        DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for com.google.android.gms, then finishes.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.gms&hl=en"));
                activity.startActivity(intent);
                activity.finish();
            }
        };
        params.i = "Update Now";
        params.k = updateClickListener;

        DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing also finishes, so the app cannot continue without updating.
                activity.finish();
            }
        };
        params.l = "Dismiss";
        params.n = dismissClickListener;

        dialogBuilder.a().show();
    }

    /**
     * No UI on error.
     */
    public void onError() {
        // no-op
    }

    /**
     * Despite its name, this logs and shows the unsupported-OS prompt.
     */
    public void onStart() {
        b_2 analytics = b_2.b(activity);
        t_2 properties = new t_2();
        properties.b.put("type", "OS Update Needed");
        analytics.a("TLS Notification", properties, null);

        m_2.a dialogBuilder = new m_2.a(activity);
        final AlertController.b_2 params = dialogBuilder.a;
        params.h = "For security reasons, ExampleWallet is no longer supported on your current OS. " +
                "Please check if OS updates are available for your phone.";
        params.r = false;

        DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the device info settings screen, then finishes.
                Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                activity.startActivity(intent);
                activity.finish();
            }
        };
        params.i = "Check for Updates";
        params.k = updateClickListener;

        DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        params.l = "Dismiss";
        params.n = dismissClickListener;

        dialogBuilder.a().show();
    }

    /**
     * No UI when the check completes without a prompt.
     */
    public void onComplete() {
        // no-op
    }

    public void onCancel() {
        // no-op
    }
}
