/*
 * Presenter contract for the selfie step; it adds no members to FormPresenter.
 */
package app.kyc.flow;

public interface SelfieStep extends FormPresenter {
}
