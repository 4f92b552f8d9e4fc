// Stand-in for Google Play services' com.google.android.gms.recaptcha.RecaptchaActionType
// (play-services-recaptcha, not served by Maven Central): the name of a user action.
package com.google.android.gms.recaptcha;

public class RecaptchaActionType {
    private final String name;

    public RecaptchaActionType(String name) {
        this.name = name;
    }
}
