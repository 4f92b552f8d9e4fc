package app.kyc.flow;

/**
 * Address form view that adds a single address-line setter.
 */
public interface EmploymentStatusView extends FormView {
    void selectEmploymentStatus(String employmentStatus);
}
