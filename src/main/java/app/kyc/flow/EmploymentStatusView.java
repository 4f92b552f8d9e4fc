package app.kyc.flow;

/**
 * Form view of the employment status step, which can select a status.
 */
public interface EmploymentStatusView extends FormView {
    void selectEmploymentStatus(String employmentStatus);
}
