/*
 * Handles the category result of the first stage of OutletViewModel.loadTypes. On success it marks
 * the view model loaded, publishes the categories, then starts two follow-up loads that both read
 * those categories. On failure it reports FAILED with the error's code and message.
 */
package app.outlet.viewmodel;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.auth.viewmodel.AuthState;
import app.base.task.Result;
import app.base.task.ResultCallback;

import java.util.List;

public class OutletCategoriesCallback implements ResultCallback<List<OutletCategoryDto>> {


    public final OutletViewModel viewModel;

    public OutletCategoriesCallback(OutletViewModel viewModel) {
        this.viewModel = viewModel;
    }


    @Override
    public void onSuccess(Result.SuccessResult<List<OutletCategoryDto>> result) {
        // SUCCESS is set here, once categories arrive, and not when outlets load. The two loads
        // started below never touch the state.
        viewModel.setState(new AuthState<>(OutletViewModel.LoadState.SUCCESS));

        // Also forward to the UI
        viewModel.categories.setValue(result.value);


        // Pipe results through to the next data source
        viewModel.outletCategoriesUseCase.categories = result.value;
        viewModel.outletCategoriesUseCase.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new PairForwardCallback(viewModel));

        // Must follow the categories.setValue above, because joinCategoryIds reads
        // categories.getValue(). Ids 3 and 7 give "outlet_type_3,outlet_type_7". Run before that
        // setValue, it would see the previous list, or null, and give "".
        viewModel.secondaryItemsSource.outletIds = viewModel.joinCategoryIds();
        viewModel.secondaryItemsSource.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new SecondaryItemsCallback(viewModel)
        );
    }

    @Override
    public void onError(Result.ErrorResult error) {
        viewModel.setState(new AuthState<>(OutletViewModel.LoadState.FAILED,
                error.getCode(), error.getMessage()));
    }
}
