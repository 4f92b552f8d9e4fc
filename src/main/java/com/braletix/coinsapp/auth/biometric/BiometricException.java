/*
 * Checked exception that carries a numeric error code with its message, readable through
 * getErrorCode.
 */
package com.braletix.coinsapp.auth.biometric;

public final class BiometricException extends Exception {
    public final int errorCode;

    public BiometricException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
