/*
 * Publishes the dated values loaded for the outlet categories on the view model's categoryAds
 * LiveData. On error nothing is published, and categoryAds keeps its last value.
 */
package outlet.viewmodel;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.outlet.DatedValue;

import java.util.List;

public class OutletCategoryObserver implements ResultCallback<List<DatedValue>> {

    public final OutletViewModel viewModel;

    public OutletCategoryObserver(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(Result.SuccessResult<List<DatedValue>> result) {
        viewModel.categoryAds.setValue(result.value);
    }

    @Override
    public void onError(Result.ErrorResult error) {

    }
}
