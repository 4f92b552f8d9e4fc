/*
 * Clickable text span that calls onLearnMore on each listener of the P2P view when tapped. It
 * draws text in the paint's link colour but turns off the underline that a ClickableSpan normally
 * draws.
 */
package app.helpcenter.support;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.braletix.coinsapp.helpcenter.home.P2PViewUiImpl;

public class P2PLinkSpan extends ClickableSpan {
    public final P2PViewUiImpl impl;

    public P2PLinkSpan(P2PViewUiImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onClick(View view) {
        for (P2PViewUiImpl.P2PViewListener listener : impl.getListeners()){
            listener.onLearnMore();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
