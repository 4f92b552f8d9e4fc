/*
 * Navigation contract that the verification callbacks drive: route by state, toggle loading and
 * report network errors.
 */
package app.kyc.flow;

import app.verification.KycVerification;

public interface KycNavigator {
    void navigateTo(String state, KycVerification request);

    void setLoading(boolean loading);

    void showNetworkError();
}
