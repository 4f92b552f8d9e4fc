// Stand-in for Google Play services' reCAPTCHA Enterprise API com.google.android.gms.recaptcha.Recaptcha
// (play-services-recaptcha, not served by Maven Central).
package com.google.android.gms.recaptcha;

import android.content.Context;

public class Recaptcha {

    public static RecaptchaClient getClient(Context context) {
        return new RecaptchaClient();
    }
}
