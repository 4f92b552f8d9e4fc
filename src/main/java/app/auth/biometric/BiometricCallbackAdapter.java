/*
 * Translates the platform BiometricPrompt authentication callbacks into calls on the app's
 * BiometricCallback, one call per platform event, each made after the superclass handler runs.
 * Successes, help hints and errors pass straight through. The exception is a user or system
 * cancellation error, which becomes onFailure, so the receiver sees a cancel the same way as a
 * rejected biometric.
 */
package app.auth.biometric;

import android.hardware.biometrics.BiometricPrompt;

public class BiometricCallbackAdapter extends BiometricPrompt.AuthenticationCallback {

    public BiometricCallback callback;

    public BiometricCallbackAdapter(BiometricCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(
            int errorCode,
            CharSequence errString
    ) {
        super.onAuthenticationError(errorCode, errString);

        if (
                errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
        ) {
            // cancellations are reported as failures instead of errors
            this.callback.onFailure();

            return;
        }

        // Every other error code reaches onError with its code and the platform's message
        // unchanged.
        this.callback.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();

        this.callback.onFailure();
    }

    @Override
    public void onAuthenticationHelp(
            int helpCode,
            CharSequence helpString
    ) {
        super.onAuthenticationHelp(helpCode, helpString);

        this.callback.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(
            BiometricPrompt.AuthenticationResult result
    ) {
        super.onAuthenticationSucceeded(result);

        this.callback.onSuccess();
    }

}
