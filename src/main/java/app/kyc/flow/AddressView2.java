package app.kyc.flow;

/**
 * Address form view that adds a single address-line setter.
 */
public interface AddressView2 extends FormView {
    void selectEmploymentStatus(String employmentStatus);
}
