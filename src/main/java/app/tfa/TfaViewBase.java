/*
 * Holds the listener that layout click handlers forward to; while it is null, clicks are ignored.
 */
package app.tfa;

public abstract class TfaViewBase implements TfaView {
    public TfaViewListener listener;
}
