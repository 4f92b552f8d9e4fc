/*
 * Presenter contract for a funds step; it adds no members to FormPresenter.
 */
package app.kyc.flow;

public interface FundsStep extends FormPresenter {
}
