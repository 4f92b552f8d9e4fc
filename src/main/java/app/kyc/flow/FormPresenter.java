/*
 * Common entry point that lets a screen submit its form map together with the verification.
 */
package app.kyc.flow;

import app.verification.KycVerification;

import java.util.Map;

public interface FormPresenter {
    void submit(Map<String, String> data, KycVerification v);
}
