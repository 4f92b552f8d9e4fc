/*
 * Receives the fund-source option list for FundSourceStep: it stops the progress display, fills
 * the view with the options, then restores the identity's saved choice among them, or shows the
 * message on failure.
 */
package app.kyc.flow;

import app.account.SelectItem;
import app.network.callback.LoadCallbacks;
import app.verification.KycVerification;

import java.util.List;

public class LoaderCallback implements LoadCallbacks.StringListListener {
    public final FundSourceStep step;
    public final KycVerification identity;

    public LoaderCallback(FundSourceStep step, KycVerification identity) {
        this.step = step;
        this.identity = identity;
    }

    @Override
    public void onLoaded(List<SelectItem> response) {
        this.step.view.showProgress(false);
        this.step.view.showFundSources(response);
        this.step.showFundSource(this.identity);
    }

    @Override
    public void onError(String message) {
        this.step.view.showProgress(false);
        this.step.view.showError(message);
    }
}
