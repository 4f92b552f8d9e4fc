/*
 * A click sends the held UI back to its entry view by calling showEntryView, and does nothing
 * else.
 */
package app.helpcenter.support;

import android.view.View;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class ReloadClickListener implements View.OnClickListener {
    public final P2PViewUiImpl ui;

    public ReloadClickListener(P2PViewUiImpl ui) {
        this.ui = ui;
    }

    public void onClick(View v) {
        ui.showEntryView();
    }
}
