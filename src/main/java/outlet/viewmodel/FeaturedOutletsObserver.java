/*
 * Publishes the dated values loaded for the featured outlets on the view model's outletAds
 * LiveData. On error nothing is published, and outletAds keeps its last value.
 */
package outlet.viewmodel;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.outlet.DatedValue;

import java.util.List;

public class FeaturedOutletsObserver implements ResultCallback<List<DatedValue>> {

    public final OutletViewModel viewModel;

    public FeaturedOutletsObserver(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(Result.SuccessResult<List<DatedValue>> result) {
        viewModel.outletAds.setValue(result.value);
    }

    @Override
    public void onError(Result.ErrorResult error) {

    }
}
