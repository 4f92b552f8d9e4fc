/*
 * Click listener that finishes the given QRCodeTrustActivity, then still calls
 * openPrivacySettings, because finish only schedules the activity to close.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.QRCodeTrustActivity;

public class QrCloseListener
	implements View.OnClickListener {

    public final QRCodeTrustActivity activity;

    public QrCloseListener(QRCodeTrustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.openPrivacySettings();
    }
}
