package com.braletix.asia.coinslibrary.kyc.service;

import com.braletix.asia.coinslibrary.utils.ApiError;

/**
 * Callbacks of the identity-verification service (VerificationClient runs the requests).
 */
public interface VerificationService {

    /** Answers VerificationClient.submit on the main thread. */
    interface SubmitCallback {
        void onStart();

        void onSuccess();

        void onError(ApiError error);
    }
}
