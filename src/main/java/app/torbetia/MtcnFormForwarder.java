package app.torbetia;

/**
 * Carries the ReceiveClaimFragment for TorbeTiaFormView's listener slot.
 */
public class MtcnFormForwarder implements TorbeTiaFormView.FormListener {
    public final ReceiveClaimFragment receiveFragment;

    public MtcnFormForwarder(ReceiveClaimFragment receiveClaimFragment) {
        receiveFragment = receiveClaimFragment;
    }
}
