/*
 * Runs the receive screen's three network calls: outlet details, envelope preview and redemption.
 * Each one sets a LOADING state, subscribes with the RxJava io and Android main-thread schedulers,
 * and then either sets SUCCESS and publishes the value to its LiveData, or sets FAILED with the
 * error's code and message. setAuthToken and setSource write straight into the preview use case,
 * so they belong before loadPreview. A successful preview copies its id into the redeem use case,
 * which ties redeemFendaTia to an earlier loadPreview.
 */
package fendatia.receive.view;

import android.app.Application;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.outlet.Outlet;
import app.outlet.details.OutletDetailsUseCase;
import app.redenvelope.RedEnvelopeItem;
import app.redenvelope.RedEnvelopeRequest;
import app.redenvelope.usecase.RedEnvelopePreviewUseCase;
import app.redenvelope.usecase.RedeemRedEnvelopeUseCase;

import androidx.lifecycle.MutableLiveData;

public class ReceiveViewModel extends StateViewModel<ReceiveViewModel.ReceiveEvent> {

    public final RedEnvelopePreviewUseCase previewUseCase;

    public final RedeemRedEnvelopeUseCase redeemUseCase;

    public final OutletDetailsUseCase outletDetailsUseCase;

    public final MutableLiveData<RedEnvelopeRequest> previewLiveData;
    public final MutableLiveData<RedEnvelopeItem> redeemLiveData;

    public final MutableLiveData<Outlet> outletLiveData;

    public ReceiveViewModel(
            Application application,
            RedEnvelopePreviewUseCase previewUseCase,
            RedeemRedEnvelopeUseCase redeemUseCase, OutletDetailsUseCase outletDetailsUseCase) {
        super(application);

      this.previewUseCase = previewUseCase;
      this.redeemUseCase = redeemUseCase;
      this.outletDetailsUseCase = outletDetailsUseCase;

        previewLiveData = new MutableLiveData<>();
        redeemLiveData = new MutableLiveData<>();

        outletLiveData = new MutableLiveData<>();
    }

    /**
     * Stores the value as given, null included, in the hash field of the hash use case nested
     * inside the preview use case. The redeem use case is not touched.
     */
    public void setAuthToken(String hash) {
        previewUseCase.hashUseCase.hash = hash;
    }

    /**
     * Only the preview use case's id is set here. The redeem target is filled later from the
     * preview result.
     */
    public void setSource(String envelopeId) {
        previewUseCase.redEnvelopeId = envelopeId;
    }

    public void loadOutlet() {
        setState(new AuthState<>(ReceiveEvent.FENDATIA_OUTLET_LOADING));

        // The outlet id is a fixed key assigned just before subscribing, so every call loads the
        // same outlet.
        outletDetailsUseCase.outletId = "red_envelope";
        outletDetailsUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {

            @Override
            public void onSuccess(Result.SuccessResult<Outlet> result) {
                setState(new AuthState<>(ReceiveEvent.FENDATIA_OUTLET_SUCCESS));

                outletLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(ReceiveEvent.FENDATIA_OUTLET_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    public MutableLiveData<Outlet> getOutletLiveData() {
        return outletLiveData;
    }

    public void loadPreview() {
        setState(new AuthState<>(ReceiveEvent.GET_FENDATIA_PREVIEW_LOADING));

        previewUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<RedEnvelopeRequest>() {

            @Override
            public void onSuccess(Result.SuccessResult<RedEnvelopeRequest> result) {
                // RedEnvelopeMapper copies the DTO's getId() into type, so preview.type holds the
                // envelope's id.
                RedEnvelopeRequest preview = result.value;
                // Redeem targets the id taken from the preview. Until a preview succeeds,
                // redeemFendaTia uses whatever id the redeem use case already held.
                redeemUseCase.redEnvelopeId = preview.type;
                setState(new AuthState<>(ReceiveEvent.GET_FENDATIA_PREVIEW_SUCCESS));

                previewLiveData.setValue(preview);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // On failure only the state changes and previewLiveData keeps its last preview, so
                // observers must watch the FAILED state to notice the error.
                setState(new AuthState<>(ReceiveEvent.GET_FENDATIA_PREVIEW_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    public MutableLiveData<RedEnvelopeRequest> getPreviewLiveData() {
        return previewLiveData;
    }

    public MutableLiveData<RedEnvelopeItem> getRedeemLiveData() {
        return redeemLiveData;
    }

    /**
     * Publishes the redeemed item to redeemLiveData on success. On failure, as with the other
     * loads, only the state carries the error code and message.
     */
    public void redeemFendaTia() {
        setState(new AuthState<>(ReceiveEvent.REDEEM_FENDATIA_LOADING));

        redeemUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<RedEnvelopeItem>() {
            @Override
            public void onSuccess(Result.SuccessResult<RedEnvelopeItem> result) {
                setState(new AuthState<>(ReceiveEvent.REDEEM_FENDATIA_SUCCESS));

                redeemLiveData.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(ReceiveEvent.REDEEM_FENDATIA_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }


    /**
     * Disposes each of the three use cases when the model is cleared, releasing whatever
     * subscriptions they hold.
     */
    @Override
    public void onCleared() {
        previewUseCase.dispose();
        redeemUseCase.dispose();
        outletDetailsUseCase.dispose();
    }

    /**
     * There is one LOADING, SUCCESS and FAILED triple per operation (preview, redeem, outlet).
     * FAILED states are built with the error's code and message as extra AuthState arguments.
     */
    public enum ReceiveEvent {
        GET_FENDATIA_PREVIEW_LOADING,
        GET_FENDATIA_PREVIEW_SUCCESS,
        GET_FENDATIA_PREVIEW_FAILED,

        REDEEM_FENDATIA_LOADING,
        REDEEM_FENDATIA_SUCCESS,
        REDEEM_FENDATIA_FAILED,

        FENDATIA_OUTLET_LOADING,
        FENDATIA_OUTLET_SUCCESS,
        FENDATIA_OUTLET_FAILED
    }
}
