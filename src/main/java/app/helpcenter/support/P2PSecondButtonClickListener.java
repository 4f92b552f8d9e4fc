package app.helpcenter.support;

import android.view.View;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class P2PSecondButtonClickListener  implements View.OnClickListener{
    public final P2PViewUiImpl impl;
    public P2PSecondButtonClickListener(P2PViewUiImpl impl){
        this.impl = impl;
    }

    /**
     * Sends onSlideToPayClicked to every listener registered on impl. The clicked view is not used.
     */
    @Override
    public void onClick(View view) {
        for (P2PViewUiImpl.P2PViewListener listener : impl.getListeners()){
            listener.onSlideToPayClicked();
        }
    }
}
