/*
 * Receives a category id with its outlet groups and publishes them on the view model's detailPair
 * LiveData. Errors are ignored, so detailPair keeps its previous value.
 */
package outlet.viewmodel;

import androidx.core.util.Pair;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;

import java.util.List;

public class DetailsPairObserver implements ResultCallback<Pair<String, List<OutletGroup>>> {

    public final OutletViewModel viewModel;

    public DetailsPairObserver(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(
            Result.SuccessResult<Pair<String, List<OutletGroup>>> result) {
        // A new Pair holding the same id and list is stored, rather than the result's own Pair
        // object.
        viewModel.detailPair.setValue(new Pair<>(
                result.value.first,
                result.value.second
        ));
    }

    @Override
    public void onError(Result.ErrorResult error) {

    }
}
