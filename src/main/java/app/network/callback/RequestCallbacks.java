/*
 * Contract for submitting, loading and observing identity verification, reporting through two
 * listener types.
 */
package app.network.callback;

import app.auth.ApiErrorResponse;
import app.verification.KycVerification;

public interface RequestCallbacks {
    void observeStatus(ErrorListener callback);

    void submit(KycVerification identityVerification, ErrorListener callback);

    void load(SuccessListener callback);

    /**
     * onStart defaults to a no-op, so implementers only need onSuccess and onError.
     */
    interface SuccessListener {

        void onSuccess();

        void onError(ApiErrorResponse error);

        default void onStart() {
        }
    }

    /**
     * Only onError must be implemented; onSuccess and onStart default to no-ops.
     */
    interface ErrorListener {

        default void onSuccess(KycVerification kycVerification) {
        }

        void onError(ApiErrorResponse error);

        default void onStart() {
        }
    }
}
