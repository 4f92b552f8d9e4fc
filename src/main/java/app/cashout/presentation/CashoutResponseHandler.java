/*
 * Turns the result of a cashout order request into CashoutViewModel state. Success stores the
 * returned order and emits CASHOUT_SUCCESS; failure emits CASHOUT_ERROR with the error's code and
 * message.
 */
package app.cashout.presentation;

import app.auth.ApiErrorResponse;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.cashout.sources.OrderModel;

public class CashoutResponseHandler implements ResultCallback<OrderModel> {
    public final CashoutViewModel viewModel;

    public CashoutResponseHandler(CashoutViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(Result.SuccessResult<OrderModel> result) {
        viewModel.order = result.value;
        // The returned order is copied into the pending sell order before the success event is
        // set, so observers reacting to that event see the updated record.
        viewModel.order.copyToRecord(viewModel.sellOrder);
        viewModel.setState(new AuthState<>(CashoutViewModel.CashoutEvent.CASHOUT_SUCCESS));
    }

    @Override
    public void onError(Result.ErrorResult error) {
        final AuthState<CashoutViewModel.CashoutEvent> state = new AuthState<>(
                CashoutViewModel.CashoutEvent.CASHOUT_ERROR,
                error.getCode(),
                error.getMessage()
        );
        final ApiErrorResponse response = error.response;
        if (response != null) {
            final String field = response.fieldName;
            // When the API response names the offending field, that name goes into the state's
            // extras under the key "field".
            if (field != null) {
                state.extras.put("field", field);
            }
        }
        viewModel.setState(state);
    }
}
