/*
 * On click, calls onFbConnect on every listener returned by the held UI's getListeners, in the
 * order they are returned.
 */
package app.helpcenter.support;

import android.view.View;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class NotifyClickListener implements View.OnClickListener {
    public final P2PViewUiImpl ui;

    public NotifyClickListener(P2PViewUiImpl ui) {
        this.ui = ui;
    }

    public void onClick(View v) {
        for (P2PViewUiImpl.P2PViewListener viewListener: ui.getListeners()) {
            viewListener.onFbConnect();
        }
    }
}
