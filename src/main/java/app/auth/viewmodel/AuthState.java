/*
 * Carries one screen state for the auth view models: an enum status, optional detail and message
 * strings, and a map of extra string values that each constructor creates.
 */
package app.auth.viewmodel;

import java.util.HashMap;
import java.util.Map;

public class AuthState<T extends Enum<T>> {
    public Enum<T> status;
    public String detail;
    public String message;

    public Map<String, String> extras;

    public AuthState(Enum<T> status, String detail, String message) {
        this.status = status;
        this.detail = detail;
        this.message = message;

        extras = new HashMap<>();
    }

    /**
     * Leaves detail and message null, but extras is still created, so callers can put values into
     * it without a null check.
     */
    public AuthState(Enum<T> status) {
        this.status = status;
        extras = new HashMap<>();
    }
}
