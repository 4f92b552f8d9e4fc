/*
 * Turns the cover's swipe-completed event into a redeem event: each completed swipe calls
 * onRedeemClicked on every listener registered with the screen behind the given
 * CoverAnimatorListener.
 */
package com.braletix.coinsapp.services.fendatia.view.receive;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class CoverCallback implements FendaTiaView.ReceiveListener {
    private final CoverAnimatorListener listener;

    public CoverCallback(CoverAnimatorListener listener){
        this.listener = listener;
    }

    /**
     * Swiping the cover open is how the user redeems the envelope.
     */
    @Override
    public void onSwipeCompleted() {
        // The listener list is fetched when the swipe completes, not when this callback was built.
        for (fendatia.receive.view.ReceiveView.ReceiveViewListener receiveListener : listener.uiImpl.getListeners()) {
            receiveListener.onRedeemClicked();
        }
    }
}
