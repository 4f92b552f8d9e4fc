/*
 * Adds nothing to FormPresenter; implementing it only requires submit.
 */
package app.kyc.flow;

public interface PresenterContract extends FormPresenter {

}
