/*
 * Stores the list loaded through secondaryItemsSource, started by OutletCategoriesCallback with
 * the joined category ids, into secondaryItems. Errors are ignored, so the earlier list stays and
 * the load state is not touched.
 */
package app.outlet.viewmodel;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.outlet.DatedValue;

import java.util.List;

public class SecondaryItemsCallback implements ResultCallback<List<DatedValue>> {

    public final OutletViewModel viewModel;

    public SecondaryItemsCallback(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }


    @Override
    public void onSuccess(Result.SuccessResult<List<DatedValue>> result) {
        viewModel.secondaryItems.setValue(result.value);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // Do nothing
    }
}
