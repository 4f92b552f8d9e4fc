/*
 * Splits request errors into a duplicate-ID case and everything else, so subclasses handle each
 * one separately.
 */
package app.kyc.flow;

import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;

public abstract class FormErrorHandler implements RequestCallbacks.SuccessListener {

    public abstract void onDuplicateId(String message);
    public abstract void onGeneralError(ApiErrorResponse error);

    @Override
    public void onError(ApiErrorResponse error) {
        // Only the code duplicate_id_new with a non-null message counts as a duplicate. A null
        // error goes to onGeneralError.
        if (error != null && error.getFirstCode() != null && error.getFirstCode().equals("duplicate_id_new") && error.getFirstMessage() != null) {
            onDuplicateId(error.getFirstMessage());
        } else {
            onGeneralError(error);
        }
    }
}
