/*
 * Receives the four outcomes of a biometric prompt, as forwarded by BiometricCallbackAdapter.
 */
package app.auth.biometric;

public interface BiometricCallback {

    void onSuccess();

    void onError(int code, CharSequence message);

    void onFailure();

    void onHelp(int code, CharSequence message);

}
