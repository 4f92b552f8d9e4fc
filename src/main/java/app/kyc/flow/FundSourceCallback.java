/*
 * Receives the fund-source options loaded for the other-funds form, and either outcome hides
 * progress first. On success it sets the options on the view and then calls
 * OtherFundsPresenter.populateForm with the verification given at construction, which writes the
 * stored values and itself calls onLoadFinished.
 */
package app.kyc.flow;

import app.account.SelectItem;
import app.network.callback.LoadCallbacks;
import app.verification.KycVerification;

import java.util.List;

public class FundSourceCallback implements LoadCallbacks.StringListListener {
    public final OtherFundsPresenter presenter;
    public final KycVerification verification;

    public FundSourceCallback(OtherFundsPresenter presenter, KycVerification verification) {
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
        this.presenter.view.setFundSourceOptions(value);
        this.presenter.populateForm(this.verification);
    }
}
