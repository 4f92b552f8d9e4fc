/*
 * View contract for the other-funds form: the fund source and its options, the description field
 * with its visibility and error, and progress.
 */
package app.kyc.flow;

import app.account.SelectItem;

import java.util.List;

public interface OtherFundsView extends FormView {
    void onLoadFinished();

    void setDescriptionVisible(boolean visible);

    void setFundSource(String fundSource);

    void setFundSourceDescription(String fundSourceDescription);

    void setFundSourceOptions(List<SelectItem> options);

    void showProgress(boolean show);

    void showFundSourceDescriptionError(String error);
}
