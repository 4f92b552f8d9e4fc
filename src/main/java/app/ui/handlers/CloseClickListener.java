/*
 * Click handler for QRCodeTrustActivity that finishes the screen and then calls openVerification;
 * finish only requests closing, so openVerification still runs on the live activity.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.QRCodeTrustActivity;

public class CloseClickListener implements View.OnClickListener {
    public final QRCodeTrustActivity activity;

    public CloseClickListener(QRCodeTrustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.openVerification();
    }
}
