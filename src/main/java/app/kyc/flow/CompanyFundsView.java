/*
 * View contract for the company funds form: setters for stored values, the fund-source option
 * list, a progress flag and one error method per required field.
 */
package app.kyc.flow;

import app.account.SelectItem;

import java.util.List;

public interface CompanyFundsView extends FormView {
    void onLoadFinished();

    void setCompanyName(String companyName);

    void setFundSource(String fundSource);

    void setOccupation(String occupation);

    void showFundSources(List<SelectItem> options);

    void showProgress(boolean show);

    void showCompanyNameError(String error);

    void showFundSourceError(String error);

    void showOccupationError(String error);
}
