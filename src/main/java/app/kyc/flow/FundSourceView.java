package app.kyc.flow;

import app.account.SelectItem;

import java.util.List;

/**
 * View of the fund source step (FundSourceStep): the loaded options, the "other" description field
 * and the input saved across a pause or a language switch.
 */
public interface FundSourceView extends FormView {
    void setDescription(String description);

    void selectFundSource(String fundSource);

    void showDescriptionError(String error);

    void setDescriptionVisible(boolean visible);

    void showFundSources(List<SelectItem> fundSources);

    void showProgress(boolean show);

    void restoreFormState();
}
