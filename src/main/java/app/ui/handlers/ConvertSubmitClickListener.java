/*
 * Handles the submit tap on the convert screen and does nothing unless the waiver checkbox is
 * checked. It then points the activity's wallet loader at the session user id and wraps that
 * loader in a CryptoWaiverAcceptor. Finally it asks the acceptor to accept the waiver, sending the
 * outcome to a ConvertHandler.WaiverHandler.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CheckBox;

import com.braletix.coinsapp.views.ConvertActivity;

import app.mobile.core.account.AppSession;
import app.crypto.CryptoWaiverAcceptor;
import app.crypto.WaiverCallbacks;

public class ConvertSubmitClickListener implements View.OnClickListener {
    private final ConvertActivity activity;

    public ConvertSubmitClickListener(ConvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConvertActivity convertActivity = this.activity;
        CheckBox checkBox = convertActivity.acceptWaiverCheckBox;
        if (checkBox.isChecked()) {
            String userId = AppSession.getInstance().getUserId(this.activity);
            this.activity.walletLoader.userId = AppSession.getInstance().getUserId(this.activity);
            // The acceptor is stored in the activity's disposable field, so the activity holds the
            // running request.
            this.activity.disposable = new CryptoWaiverAcceptor(this.activity.walletLoader);
            ((CryptoWaiverAcceptor) this.activity.disposable).acceptWaiver(userId, new ConvertHandler.WaiverHandler(new ConvertHandler(this.activity)) {
            });
        }
    }
}
