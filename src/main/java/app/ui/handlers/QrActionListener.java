/*
 * Click listener that finishes the given QRCodeTrustActivity and then calls its
 * openPrivacySettings; finish only schedules the close, so that call still runs.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.QRCodeTrustActivity;

public class QrActionListener
	implements View.OnClickListener {

    public final QRCodeTrustActivity activity;

    public QrActionListener(QRCodeTrustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.openPrivacySettings();
    }
}
