/*
 * Builds an enabled Outlet from a saved payment account. The account's payment outlet supplies the
 * id, the name and the provider code, and each required field becomes a required OutletField keyed
 * by its name.
 */
package app.cashout.mapper;

import com.braletix.coinsapp.core.outlet.data.network.PaymentAccountDto;
import com.braletix.coinsapp.core.outlet.data.network.PaymentOutlet;

import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.base.Mapper;

public class PaymentAccountMapper extends Mapper<PaymentAccountDto, Outlet> {
    @Override
    public Outlet map(PaymentAccountDto dto) {
        Outlet model = new Outlet();
        PaymentOutlet paymentOutlet = dto.getPaymentOutlet();
        model.id = (paymentOutlet.getId());
        model.name = (paymentOutlet.getName());
        Outlet.OutletDetails details = new Outlet.OutletDetails();
        details.code = paymentOutlet.getPaymentOutletProviderId();
        model.details = (details);
        // copy the account's required fields, with their values, into the outlet
        if (dto.getRequiredFields() != null) {
            for (PaymentAccountDto.RequiredField field : dto.getRequiredFields()) {
                // The legend becomes the field label, and every field copied here is marked
                // required.
                OutletField outletField = OutletField.create(field.getName(), field.getValue());
                outletField.label = field.getLegend();
                outletField.required = true;
                // If the outlet has no field map, the fields are built but not stored.
                if (model.fields != null) {
                    model.fields.put(outletField.name, outletField);
                }
            }
        }
        model.enabled = (true);
        return model;
    }
}
