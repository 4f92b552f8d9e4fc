/*
 * Wraps an ExchangeRequest in a ModelHolder by passing it to the superclass.
 */
package app.account;

public class ExchangeRequestCall extends ModelHolder<ExchangeRequest> {

    public ExchangeRequestCall(ExchangeRequest request) {
        super(request);
    }

}
