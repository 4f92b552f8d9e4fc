/*
 * Presenter contract for the other-funds step; it adds no members to FormPresenter.
 */
package app.kyc.flow;

public interface OtherFundsStep extends FormPresenter {
}
