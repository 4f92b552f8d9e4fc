/*
 * Builds a transfer request from a flat string map, posts it through TransferApi and maps the
 * reply to a domain Transfer. Callers set the parameters with setParams first; createObservable
 * then reads them. It compares them with the previous set to decide whether the inherited storage
 * must refresh its device ID before that ID is sent as the request-ID header. When the MFA flag is
 * on, a TFA header is added to the inherited request headers.
 */
package app.transfers.create;

import com.braletix.coinsapp.services.transfers.data.network.request.TransferRequestBody;
import com.braletix.coinsapp.services.transfers.data.network.response.TransferResponse;

import app.account.Transfer;
import app.identity.DeviceIdHolder;
import app.base.stateful.TfaRequest;
import app.transfers.api.TransferApi;
import app.transfers.mapping.TransferMapper;
import app.tfa.MfaTransferFlag;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Relies on the inherited storage, which supplies deviceId, and on requestParams, which is sent as
 * the extra header map.
 */
public class CreateTransferLoader extends TfaRequest<Transfer> {

    public final TransferApi api;
    public final TransferMapper mapper;
    public final MfaTransferFlag mfaTransferFlag;

    /**
     * Raw request fields keyed by API name such as amount, target_address, code or fee_amount. A
     * null map produces an empty request body.
     */
    public Map<String, String> params;
    public Map<String, String> previousParams; // store previous one, without the code

    public CreateTransferLoader(DeviceIdHolder storage, TransferApi api, TransferMapper mapper, MfaTransferFlag mfaTransferFlag) {
        super(storage);
        this.api = api;
        this.mapper = mapper;
        this.mfaTransferFlag = mfaTransferFlag;

        previousParams = new HashMap<>();
    }

    /**
     * Before replacing the parameters, keeps a code-less copy of the old ones for createObservable
     * to compare against. The very first call leaves previousParams empty.
     */
    public void setParams(Map<String, String> params) {
        if (this.params != null) {
            previousParams.clear();
            previousParams.putAll(this.params);
            // The code is removed so that a resend differing only in its TFA code counts as the
            // same request.
            previousParams.remove("code");
        }
        this.params = params;
    }

    @Override
    public Observable<Transfer> createObservable() {
        // Example: previous {amount=5, code=111} is stored as {amount=5}. New {amount=5, code=222}
        // compares equal and does not refresh; new {amount=6} differs and does refresh. After the
        // first setParams, previousParams is empty, so any non-empty parameters trigger a refresh.
        if (params != null && previousParams != null) {
            Map<String, String> paramsWithoutCode = new HashMap<>(params);
            paramsWithoutCode.remove("code");
            if (!paramsWithoutCode.equals(previousParams)) {
                // Runs before storage.deviceId is read below, so a changed request goes out with
                // whatever ID the refresh leaves.
                storage.refreshDeviceId();
            }
        }
        if (mfaTransferFlag.isMfaTransferEnabled()) {
            requestParams.put("x-coins-tfa-enable", "true");
        }
        // Only keys present in params are copied; absent keys leave the matching body fields
        // unset.
        TransferRequestBody requestBody = new TransferRequestBody();
        if (params != null) {
            if (params.containsKey("amount")) {
                requestBody.setAmount(params.get("amount"));
            }
            if (params.containsKey("target_address")) {
                requestBody.setTargetAddress(params.get("target_address"));
            }
            if (params.containsKey("account")) {
                requestBody.setAccount(params.get("account"));
            }
            if (params.containsKey("message")) {
                requestBody.setMessage(params.get("message"));
            }
            if (params.containsKey("message_scope")) {
                requestBody.setMessageScope(params.get("message_scope"));
            }
            if (params.containsKey("currency")) {
                requestBody.setCurrency(params.get("currency"));
            }
            if (params.containsKey("code")) {
                requestBody.setCode(params.get("code"));
            }
            if (params.containsKey("priority")) {
                requestBody.setPriority(params.get("priority"));
            }
            if (params.containsKey("fee_amount")) {
                requestBody.setFeeAmount(params.get("fee_amount"));
            }
            // A reference is attached only when both method and emv_wallet_id are present; either
            // one alone is dropped.
            if (params.containsKey("method") && params.containsKey("emv_wallet_id")) {
                TransferRequestBody.Reference reference = new TransferRequestBody.Reference();
                reference.setMethod(params.get("method"));
                reference.setEmvWalletId(params.get("emv_wallet_id"));
                requestBody.setReference(reference);
            }
        }
        // Takes the transfer DTO out of the response and runs it through TransferMapper. An
        // exception in either map reaches the subscriber as an error.
        return api
                .createTransfer(requestBody, storage.deviceId, requestParams)
                .map(TransferResponse::getTransfer)
                .map(mapper::map);
    }

}
