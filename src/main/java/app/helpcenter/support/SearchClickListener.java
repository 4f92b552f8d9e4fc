/*
 * On click, clears focus from the contact input and then hands the amount field text and the
 * message text to each listener's onSubmit.
 */
package app.helpcenter.support;

import android.view.View;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class SearchClickListener implements View.OnClickListener {
    public final P2PViewUiImpl ui;

    public SearchClickListener(P2PViewUiImpl ui) {
        this.ui = ui;
    }

    public void onClick(View v) {
        ui.contactInput.clearFocus();
        for (P2PViewUiImpl.P2PViewListener viewListener: ui.getListeners()) {
            viewListener.onSubmit(ui.amountEdit.getText().toString(), ui.messageText.getText().toString());
        }

    }
}
