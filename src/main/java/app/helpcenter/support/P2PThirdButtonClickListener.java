/*
 * Calls onContactCleared on each listener of the P2P view when the attached view is clicked. The
 * view argument is not read.
 */
package app.helpcenter.support;

import android.view.View;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class P2PThirdButtonClickListener implements View.OnClickListener {
    public final P2PViewUiImpl impl;
    public P2PThirdButtonClickListener(P2PViewUiImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onClick(View view) {
        for (P2PViewUiImpl.P2PViewListener listener : impl.getListeners()){
            listener.onContactCleared();
        }
    }
}
