/*
 * A code delivery option: activate configures the host's view, and getTypeName names it to
 * listeners.
 */
package app.tfa;

public interface TfaMethod {
    void activate();
    String getTypeName();
}
