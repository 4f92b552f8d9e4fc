package app.ui.handlers;

import app.crypto.WaiverCallbacks;

import com.braletix.coinsapp.views.ConvertActivity;

/**
 * Ties the crypto waiver step to the convert screen: CryptoWaiverAcceptor reaches the screen's
 * waiver controls and switches to the converter through a WaiverHandler.
 */
public class ConvertHandler {
    public final ConvertActivity activity;

    public ConvertHandler(ConvertActivity activity) {
        this.activity = activity;
    }

    /** The waiver listener CryptoWaiverAcceptor expects. */
    public static class WaiverHandler implements WaiverCallbacks.WaiverListener {
        public final ConvertHandler convertHandler;

        public WaiverHandler(ConvertHandler convertHandler) {
            this.convertHandler = convertHandler;
        }
    }
}
