package app.outlet.viewmodel;

import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;

import d.i.m.b_2;
import d.q.r_2;

import java.util.List;

/**
 * Publishes the grouped outlets result to categoryPairs.
 */
public class PairForwardCallback implements ResultCallback<b_2<String, List<OutletGroup>>> {

    public final OutletViewModel viewModel;

    public PairForwardCallback(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<b_2<String, List<OutletGroup>>> result) {
        r_2<b_2<String, List<OutletGroup>>> pairs = viewModel.categoryPairs;

        // Builds a new pair from the result's two parts.
        pairs.setValue(new b_2<>(result.value.a_4, result.value.b));
    }

    /**
     * On error, categoryPairs keeps its previous value and the load state is unchanged.
     */
    @Override
    public void onError(Result2.ErrorResult error) {
        // Do nothing
    }
}
