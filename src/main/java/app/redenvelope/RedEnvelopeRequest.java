/*
 * Describes a red envelope request and builds the Order used to create one. createRedEnvelope
 * wraps a fresh Outlet with id red_envelope into an Order priced in PHP. It copies only the
 * disclaimer and disabled notices from the given service and registers five required fields keyed
 * by their names.
 */
package app.redenvelope;

import app.account.Order;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class RedEnvelopeRequest implements Serializable {
    public String reference;
    public String sender;
    public String status;
    /**
     * Starts as "empty" for every new instance, unlike status, which stays null until set.
     */
    public String state = "empty";
    public String title;
    public String message;
    public String recipient;
    public String type;
    public String currency;
    public String token;
    public BigDecimal amount;
    public String note;
    public List<RedEnvelopeItem> items;
    public String completedAt;
    public String transactionId;

    public static Order createRedEnvelope(Outlet service) {
        Order order = new Order();
        order.currency = "PHP";
        Outlet redEnvelopeService = new Outlet();
        redEnvelopeService.id = "red_envelope";
        // A null service is allowed: both notices then stay null instead of throwing.
        redEnvelopeService.disclaimerNotice = service == null ? null : service.disclaimerNotice;
        redEnvelopeService.disabledNotice = service == null ? null : service.disabledNotice;
        OutletField virtualCurrencyField = OutletField.createRequired("pay_with_wallet", "PBTC");
        // Each field is added only when the new Outlet's fields map is non-null; with a null map
        // the order is still returned, but its outlet carries none of the five fields.
        if (redEnvelopeService.fields != null) {
            redEnvelopeService.fields.put(virtualCurrencyField.name, virtualCurrencyField);
        }
        OutletField amountField = OutletField.createRequired("red_envelope_currency", "PHP");
        if (redEnvelopeService.fields != null) {
            redEnvelopeService.fields.put(amountField.name, amountField);
        }
        OutletField methodField = OutletField.createRequired("distribution_method", null);
        if (redEnvelopeService.fields != null) {
            redEnvelopeService.fields.put(methodField.name, methodField);
        }
        OutletField sizeField = OutletField.createRequired("recipient_count", null);
        if (redEnvelopeService.fields != null) {
            redEnvelopeService.fields.put(sizeField.name, sizeField);
        }
        OutletField messageField = OutletField.createRequired("message", null);
        if (redEnvelopeService.fields != null) {
            redEnvelopeService.fields.put(messageField.name, messageField);
        }
        order.outlet = redEnvelopeService;
        return order;
    }
}
