// Stand-in for Google Play services' com.google.android.gms.recaptcha.RecaptchaAction
// (play-services-recaptcha, not served by Maven Central): the user action a check is run for.
package com.google.android.gms.recaptcha;

public class RecaptchaAction {
    private final RecaptchaActionType action;

    public RecaptchaAction(RecaptchaActionType action) {
        this.action = action;
    }
}
