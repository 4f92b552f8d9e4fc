/*
 * Base for requests that may run into a two-factor check. On an API error it inspects the response
 * and, when the callback is a TfaCallback, steers the TfaViewModel held by that callback instead
 * of reporting the error. The checks run in a fixed order and the first one that matches wins.
 * Unmatched errors, and any error when the callback is not a TfaCallback, refresh the device id
 * through clearStorage and then reach the callback as an "http" ErrorResult.
 */
package app.base.stateful;

import app.auth.ApiErrorResponse;
import app.auth.viewmodel.TfaViewModel;
import app.base.task.BaseRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.identity.DeviceIdHolder;

import java.util.HashMap;
import java.util.Map;

public abstract class TfaRequest<T> extends BaseRequest<T> {

    public final DeviceIdHolder storage;

    public Map<String, String> requestParams;

    public TfaRequest(DeviceIdHolder storage) {
        this.storage = storage;

        System.currentTimeMillis();

        this.requestParams = new HashMap<>();
    }

    @Override
    public void emitError(ApiErrorResponse response, ResultCallback callback) {
        // The casts below require every TfaCallback passed here to be a TfaViewModel.Callback, or
        // a ClassCastException is thrown.
        if (callback instanceof TfaCallback) {
            // An invalid nonce restarts the view model without refreshing the device id, unlike
            // every other branch.
            if (response.getFirstMessage() != null
                    && response.getFirstMessage().toLowerCase().contains("invalid nonce")) {
                ((TfaViewModel.Callback) callback).viewModel.onStart();

                return;
            }

            if (response.statusCode == 403
                    && response.getFirstMessage() != null
                    && response.getFirstMessage().toLowerCase().contains("two factor")
            ) {
                this.clearStorage();
                ((TfaViewModel.Callback) callback).viewModel.startAuthentication();

                return;
            }

            if (response.statusCode == 422
                    && response.fieldName != null
                    && response.fieldName.toLowerCase().contains("code")
            ) {
                this.clearStorage();
                ((TfaViewModel.Callback) callback).viewModel.startAuthentication();

                return;
            }

            // A tfa_required 403 whose first error carries contract_id and tfa_type in its extras
            // hands both, with that error's message, to the view model: onVerified when the user
            // skipped two-factor, otherwise onLoginSuccess.
            if (response.statusCode == 403
                    && response.getFirstMessage() != null
                    && response.getFirstCode().toLowerCase().contains("tfa_required")
                    && response.errors != null
                    && !response.errors.isEmpty()
                    && response.errors.get(0).extras.containsKey("contract_id")
                    && response.errors.get(0).extras.containsKey("tfa_type")
            ) {
                this.clearStorage();

                String contractId = response.errors.get(0).extras.get("contract_id");
                String tfaType = response.errors.get(0).extras.get("tfa_type");
                String tfaMessage = response.errors.get(0).message;
                TfaViewModel viewModel = ((TfaViewModel.Callback) callback).viewModel;

                if (viewModel.tfaSkipped) {
                    viewModel.onVerified(contractId, tfaType, tfaMessage);

                    return;
                }

                viewModel.onLoginSuccess(contractId, tfaType, tfaMessage);

                return;
            }

            this.clearStorage();
            callback.onError(new Result.ErrorResult("http", response));
        } else {
            this.clearStorage();
            callback.onError(new Result.ErrorResult("http", response));
        }
    }

    public final void clearStorage() {
        System.currentTimeMillis();

        this.storage.refreshDeviceId();
    }

}
