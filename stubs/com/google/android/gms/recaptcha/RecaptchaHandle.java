// Stand-in for Google Play services' com.google.android.gms.recaptcha.RecaptchaHandle
// (play-services-recaptcha, not served by Maven Central): what init() hands back for later execute() calls.
package com.google.android.gms.recaptcha;

public class RecaptchaHandle {
}
