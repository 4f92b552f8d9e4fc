/*
 * When the slide control unlocks, clears focus from the contact input. It then passes the current
 * amount and message text, read as strings, to onPaymentRequested on each listener of the P2P
 * view.
 */
package app.helpcenter.support;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

public class P2PSlideToUnlockListener implements SlideToUnlock.OnUnlockListener {
    public final P2PViewUiImpl impl;
    public P2PSlideToUnlockListener(P2PViewUiImpl impl){
        this.impl = impl;
    }
    @Override
    public void onUnlock() {
        impl.contactInput.clearFocus();
        for (P2PViewUiImpl.P2PViewListener listener : impl.getListeners()){
            listener.onPaymentRequested(impl.amountEdit.getText().toString(), impl.messageText.getText().toString());
        }
    }
}
