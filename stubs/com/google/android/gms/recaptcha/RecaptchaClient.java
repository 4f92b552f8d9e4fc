// Stand-in for Google Play services' com.google.android.gms.recaptcha.RecaptchaClient
// (play-services-recaptcha, not served by Maven Central). Without Google Play services no reCAPTCHA
// Enterprise check can run: every task fails with an ApiException (API_NOT_CONNECTED), as the real
// client does on a device without Play services.
package com.google.android.gms.recaptcha;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecaptchaClient {

    public Task<RecaptchaHandle> init(String siteKey) {
        return Tasks.forException(notConnected());
    }

    public Task<RecaptchaResultData> execute(RecaptchaHandle handle, RecaptchaAction action) {
        return Tasks.forException(notConnected());
    }

    public Task<Boolean> close(RecaptchaHandle handle) {
        return Tasks.forException(notConnected());
    }

    private static ApiException notConnected() {
        return new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "reCAPTCHA Enterprise needs Google Play services"));
    }
}
