/*
 * Receives the fund-source option list loaded for the company funds form and passes it to the
 * presenter's view. Either outcome hides the progress indicator first. On success the options are
 * set on the view before populateForm writes the values saved in the verification, and
 * onLoadFinished is called last. On failure the message is shown as a general error.
 */
package app.kyc.flow;

import app.account.SelectItem;
import app.network.callback.LoadCallbacks;
import app.verification.KycVerification;

import java.util.List;

public class CompanyFundsCallback implements LoadCallbacks.StringListListener {
    public final CompanyFundsPresenter presenter;
    public final KycVerification verification;

    public CompanyFundsCallback(CompanyFundsPresenter presenter, KycVerification verification) {
        this.presenter = presenter;
        this.verification = verification;
    }

    @Override
    public void onError(String message) {
        this.presenter.view.showProgress(false);
        this.presenter.view.showError(message);
    }

    @Override
    public void onLoaded(List<SelectItem> value) {
        this.presenter.view.showProgress(false);
        this.presenter.view.showFundSources(value);
        this.presenter.populateForm(this.verification);
        this.presenter.view.onLoadFinished();
    }
}
