/*
 * Publishes the category-pair result of the load started by OutletCategoriesCallback into
 * OutletViewModel.categoryPairs. On error nothing is published, so the last pair stays.
 */
package app.outlet.viewmodel;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class PairForwardCallback implements ResultCallback<Pair<String, List<OutletGroup>>> {

    public final OutletViewModel viewModel;

    public PairForwardCallback(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Pair<String, List<OutletGroup>>> result) {
        MutableLiveData<Pair<String, List<OutletGroup>>> pairs = viewModel.categoryPairs;

        // Copies first and second into a new Pair rather than posting the result's own pair
        // object.
        pairs.setValue(new Pair<>(result.value.first, result.value.second));
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // Do nothing
    }
}
