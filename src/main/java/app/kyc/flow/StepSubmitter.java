package app.kyc.flow;

/**
 * Marker for the employment status step. It adds nothing to FormPresenter.
 */
public interface StepSubmitter extends FormPresenter {
}
