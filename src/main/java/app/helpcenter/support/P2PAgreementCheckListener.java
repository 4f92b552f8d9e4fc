/*
 * Enables impl.slideToPay while the watched compound button is checked and disables it when
 * unchecked, so the slide control follows the toggle state.
 */
package app.helpcenter.support;

import android.widget.CompoundButton;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class P2PAgreementCheckListener  implements CompoundButton.OnCheckedChangeListener{
    public final P2PViewUiImpl impl;
    public P2PAgreementCheckListener(P2PViewUiImpl impl){
        this.impl = impl;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        impl.slideToPay.setEnabled(checked);
    }
}
