// Stand-in for Google Play services' com.google.android.gms.recaptcha.RecaptchaResultData
// (play-services-recaptcha, not served by Maven Central): the token of a passed check.
package com.google.android.gms.recaptcha;

public class RecaptchaResultData {
    private String tokenResult;

    public String getTokenResult() {
        return tokenResult;
    }
}
