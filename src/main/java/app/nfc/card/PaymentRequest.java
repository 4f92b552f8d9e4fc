package app.nfc.card;

import app.account.Order;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A Beep card top-up: the PHP amount, the cash-out order that pays for it (options), the Beep
 * payment id (orderId) and its status text (description). It travels between the Beep screens as
 * the "beepTopUpOrder" extra, so every field must stay serializable.
 */
public class PaymentRequest implements Serializable {

    public BigDecimal amount;
    public Order options = beepOrder();
    public String orderId;
    public String description;
    /** Text shown when a refund of this top-up fails for a reason other than an invalid one. */
    public String message;

    /**
     * Set once the payment is known to be pending on the Beep side; the card write is then
     * still to be done.
     */
    public boolean testMode;

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /** The PHP sell order that pays a top-up at the Beep outlet (project_ps), with the fields BeepTopUpOrder sends. */
    static Order beepOrder() {
        Order order = new Order();
        order.currency = "PHP";
        order.outlet = new Outlet();
        order.outlet.id = "project_ps";
        order.outlet.fields.put("can", OutletField.createRequired("can", "can"));
        order.outlet.fields.put("uid", OutletField.createRequired("uid", "uid"));
        return order;
    }
}
