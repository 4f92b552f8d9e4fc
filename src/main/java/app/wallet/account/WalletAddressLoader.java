/*
 * Looks up a wallet address through a currency-specific check URL and builds a
 * WalletAddressResponse from the JSON reply. The settings give dotted key paths that tell it where
 * to read the internal flag, the external address and the internal reference. An external address
 * also records the address, plus a cash address for BCH; an internal one records a reference id.
 * The fields currency, address and settings must be set before createObservable is called.
 */
package app.wallet.account;

import android.text.TextUtils;

import com.braletix.coinsapp.core.wallet.data.network.response.WalletAddressResponse;

import app.base.task.BaseRequest;
import app.config.AppUtils;
import app.wallet.config2.CurrencyItem;
import app.wallet.network.PaymentApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;

public class WalletAddressLoader extends BaseRequest<WalletAddressResponse> {
    public final PaymentApi paymentApi;
    public String currency;
    public String address;
    /**
     * Dereferenced while createObservable runs and again in the map, so it must be non-null by
     * then.
     */
    public CurrencyItem settings;

    public WalletAddressLoader(PaymentApi paymentApi) {
        this.paymentApi = paymentApi;
    }

    @Override
    public Observable<WalletAddressResponse> createObservable() {
        return paymentApi.fetchByAddress(settings.internalAddressCheckUrl, address)
                .map(response -> {
                    final WalletAddressResponse result = new WalletAddressResponse();

                    // The internal flag is important. it indicates that no address will be returned from external source
                    final String internalFlagPath = settings.keypathForIsInternalFlag;

                    // A body that is not a JSON object fails the cast, and the exception fails the
                    // stream.
                    final JsonObject json = (JsonObject) JsonParser.parseString(response.string());

                    // Walks the dotted flag path one key at a time. For "data.is_internal" it
                    // descends into "data" and reads "is_internal" as a boolean; a missing key
                    // makes get return null and the stream fails.
                    boolean internal = true;
                    JsonObject field = json.getAsJsonObject();
                    final String[] internalFlags = internalFlagPath.split("\\.");
                    for (int i = 0; i < internalFlags.length; i++) {
                        if (i == internalFlags.length - 1)
                            internal = field.get(internalFlags[i]).getAsBoolean();
                        else
                            field = field.get(internalFlags[i]).getAsJsonObject();
                    }

                    result.setInternal(internal);

                    // Only one of address or reference is set on the result, depending on the
                    // flag.
                    if (!internal) {
                        // The address path attribute in the response where you will find the wallet address. But if empty
                        // then the address is exactly what has been requested
                        final String addressPath = settings.addressKeypathForExternalTransfer;
                        String externalAddress;
                        // With no address path configured, the requested address is echoed back as
                        // the external address.
                        if (!TextUtils.isEmpty(addressPath))
                            externalAddress = AppUtils.getValueAtPath(addressPath, json.getAsJsonObject());
                        else
                            externalAddress = this.address;
                        result.setAddress(externalAddress);

                        // If the wallet currency is BCH, then also read a cashAddress
                        if (currency.equals("BCH")) {
                            // A missing cash address is ignored, leaving cashAddress unset while
                            // the result still succeeds.
                            try {
                                final String cashAddress = AppUtils.getValueAtPath("bitcoincash-address.cashaddr", json.getAsJsonObject());
                                result.setCashAddress(cashAddress);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        // The reference path attribute in the response where you will find additional info about the address
                        final String referencePath = settings.addressKeypathForInternalTransfer;
                        final WalletAddressResponse.Reference reference = new WalletAddressResponse.Reference();
                        // With no reference path configured, the requested address itself is used
                        // as the internal id.
                        if (!TextUtils.isEmpty(referencePath))
                            reference.setInternalId(AppUtils.getValueAtPath(referencePath, json.getAsJsonObject()));
                        else
                            reference.setInternalId(this.address);
                        result.setReference(reference);
                    }

                    return result;
                });
    }
}
