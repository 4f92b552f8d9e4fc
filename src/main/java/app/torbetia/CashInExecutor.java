/*
 * Runs a ValueProvider synchronously and wraps the outcome in a CashInResult instead of throwing.
 * Server error responses are passed to the error listener and their message is parsed as an API
 * error. Any other failure, including bad JSON in a success body, becomes a parse_exception error.
 */
package app.torbetia;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import org.json.JSONObject;

import app.config.AppUtils;
import app.auth.ApiErrorResponse;

public class CashInExecutor {

    public ValueProvider request;
    public ErrorListener errorHandler;

    public CashInExecutor(ValueProvider request, ErrorListener errorHandler) {
        this.request = request;
        this.errorHandler = errorHandler;
    }

    public CashInResult execute() {
        CashInResult result = new CashInResult();
        try {
            String response = request.provide();
            result.cashIn = AppUtils.parseCashIn(new JSONObject(response));
        } catch (ErrorResponseException exc) {
            exc.printStackTrace();
            errorHandler.onError(exc);
            try {
                // If the exception message is not a readable error body, this falls back to a
                // parse_exception error that carries the parse failure's message.
                result.error = ApiErrorResponse.parse(exc.getMessage());
            } catch (Exception e) {
                result.error = ApiErrorResponse.of("parse_exception", "parse_exception", e.getMessage());
            }
            exc.printStackTrace();
        } catch (Exception e) {
            result.error = ApiErrorResponse.of("parse_exception", "parse_exception", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
