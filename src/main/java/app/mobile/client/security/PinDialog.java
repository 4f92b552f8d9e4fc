package app.mobile.client.security;

/**
 * The PIN prompt's callbacks. PinHelper.requirePin shows the prompt and checks the PIN; it calls
 * onPinVerified when the PIN matches and onDismiss when the prompt is cancelled or closed after
 * too many wrong entries.
 */
public final class PinDialog {

    private PinDialog() {}

    public interface Listener {
        void onPinVerified();

        void onDismiss();
    }
}
