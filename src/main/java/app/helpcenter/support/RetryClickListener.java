/*
 * A click calls showPrivacySelector on the UI passed to the constructor, and does nothing else.
 */
package app.helpcenter.support;

import android.view.View;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class RetryClickListener implements View.OnClickListener {
    public final P2PViewUiImpl ui;

    public RetryClickListener(P2PViewUiImpl ui) {
        this.ui = ui;
    }

    public void onClick(View v) {
        ui.showPrivacySelector();
    }
}
