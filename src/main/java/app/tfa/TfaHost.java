/*
 * Lets a delivery method reach the view it configures when activated.
 */
package app.tfa;

public interface TfaHost {
    TfaView getTfaView();
}
