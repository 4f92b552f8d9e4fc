/*
 * Filled by CashInExecutor; at most one of cashIn and error is set.
 */
package app.torbetia;

import app.account.BuyOrderRequest;
import app.auth.ApiErrorResponse;

public class CashInResult {

    public BuyOrderRequest cashIn;
    public ApiErrorResponse error;

}
