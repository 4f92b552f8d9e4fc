/*
 * Marker interface with no members; VerificationPresenter implements it.
 */
package app.kyc.flow;

public interface KycProcessor {
}
