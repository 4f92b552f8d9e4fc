// Stand-in for the Facebook Android SDK (not used for real: heavy, needs Facebook servers and an app id).
// Nobody is ever signed in to Facebook here: there is no current access token, login reports that Facebook can't be reached,
// graph requests answer with an error and app events are only logged.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
