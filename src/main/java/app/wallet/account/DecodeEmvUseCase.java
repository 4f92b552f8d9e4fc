/*
 * Decodes an EMV string through the payment API into an Outlet: the server's payment outlet
 * becomes the id, each returned field becomes an OutletField, and the note is built from the
 * recipient bank code and any additional fields. Callers set emvString before createObservable.
 */
package app.wallet.account;

import com.braletix.coinsapp.core.wallet.data.network.request.DecodeWalletAddressRequest;
import com.braletix.coinsapp.core.wallet.data.network.response.DecodeWalletAddressResponse;

import app.base.task.BaseRequest;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.wallet.network.PaymentApi;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DecodeEmvUseCase extends BaseRequest<Outlet> {

    public final PaymentApi api;
    public String emvString;

    public DecodeEmvUseCase(PaymentApi api) {
        this.api = api;
    }

    @Override
    public Observable<Outlet> createObservable() {
        final DecodeWalletAddressRequest request = new DecodeWalletAddressRequest();
        request.setEmvString(emvString);

        return api.decodeWalletAddress(request)
                .map(new io.reactivex.functions.Function<DecodeWalletAddressResponse, Outlet>() {
                    @Override
                    public Outlet apply(DecodeWalletAddressResponse response) {
                        Outlet outlet = new Outlet();
                        outlet.id = response.getPaymentOutlet();
                        HashMap<String, String> responseFields = response.getFields();
                        // A null or empty field map leaves the outlet without fields, but
                        // additional fields are still appended below.
                        if (responseFields != null && responseFields.size() > 0) {
                            for (String fieldName : responseFields.keySet()) {
                                OutletField field = OutletField.create(fieldName, responseFields.get(fieldName));
                                // Fields are stored only when the Outlet already has a map; none
                                // is created here.
                                if (outlet.fields != null) {
                                    outlet.fields.put(field.name, field);
                                }
                                // Runs for every field name, but only the recipient bank code
                                // changes anything.
                                applyRecipientField(outlet, responseFields, fieldName);
                            }
                        }
                        // Runs after the field loop so the appended parts follow a note set from
                        // the bank code; e.g. bank code 123 and additional fields [{a:"x"},
                        // {b:"y"}] give the note "QR-123~x~y".
                        appendAdditionalFields(response, outlet);
                        return outlet;
                    }
                });
    }

    // Appends the first value of each additional field to the note, prefixed with "~"
    public final void appendAdditionalFields(DecodeWalletAddressResponse response, Outlet outlet) {
        ArrayList<JsonObject> additionalFields = response.getAdditionalFields();
        if (additionalFields == null || additionalFields.isEmpty()) {
            return;
        }
        // A null note starts as empty text, so with no bank code the example above gives "~x~y".
        String extraNote = outlet.note == null ? "" : outlet.note;
        for (JsonObject field : additionalFields) {
            Iterator<String> iterator = field.keySet().iterator();
            // Objects with no keys add nothing; only the first key's value is used, and a nested
            // object value makes getAsString throw, failing the stream.
            if (iterator != null && iterator.hasNext()) {
                String value = field.get(iterator.next()).getAsString();
                extraNote = extraNote + String.format("%s%s", "~", value);
            }
        }
        outlet.note = extraNote;
    }

    public final void applyRecipientField(Outlet outlet, HashMap<String, String> responseFields, String fieldName) {
        if (fieldName.equals("recipient_bank_code")) {
            // Replaces any earlier note rather than appending, so it must run before
            // appendAdditionalFields.
            outlet.note = String.format("%s%s", "QR-", responseFields.get(fieldName));
        }
    }
}
