package app.kyc.flow;

/**
 * Marker for the source of funds step. It adds nothing to FormPresenter.
 */
public interface FundSourceSubmitter extends FormPresenter {
}
