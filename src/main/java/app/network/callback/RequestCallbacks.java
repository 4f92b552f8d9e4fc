package app.network.callback;

import app.auth.ApiErrorResponse;
import app.verification.KycVerification;

public interface RequestCallbacks {
    interface SuccessListener {

        void onSuccess();

        void onError(ApiErrorResponse error);

        void onComplete();
    }

    /**
     * Like SuccessListener, but success delivers a KycVerification instead of no value.
     */
    interface ErrorListener {

        void onVerification(KycVerification kycVerification);

        void onError(ApiErrorResponse error);

        void onComplete();
    }
}
