package outlet.viewmodel;

import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;

import java.util.List;

/**
 * Publishes each category's outlet groups to detailPair. Each success replaces the previous pair.
 */
public class DetailsPairObserver implements ResultCallback<d.i.m.b_2<String, List<OutletGroup>>> {

    public final OutletViewModel viewModel;

    public DetailsPairObserver(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(
            Result2.SuccessResult<d.i.m.b_2<String, List<OutletGroup>>> value) {
        viewModel.detailPair.setValue(new d.i.m.b_2<>(
                value.value.a_4,
                value.value.b
        ));
    }

    /**
     * Errors are ignored, and detailPair keeps its last value.
     */
    @Override
    public void onError(Result2.ErrorResult error) {

    }
}
