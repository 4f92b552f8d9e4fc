/*
 * Marker presenter contract for the address step; it adds no members to FormPresenter.
 */
package app.kyc.flow;

public interface AddressStep extends FormPresenter {
}
