/*
 * Receives the result of a cash-in lookup for a transaction-details screen. A success whose
 * cash-in has an mtcn replaces the screen's transaction, closes its progress dialog if one is
 * still showing, disposes the loader and rebinds the views. If the result has no such cash-in and
 * the current transaction still has an empty mtcn, the pending state is shown instead. Any task
 * error goes to the screen's static showError.
 */
package app.torbetia;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.braletix.coinsapp.torbetia.TorbeTiaTransactionDetails;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class CashInCallback implements ResultCallback<CashInResult> {

    public final TorbeTiaTransactionDetails details;

    public CashInCallback(TorbeTiaTransactionDetails details) {
        this.details = details;
    }

    @Override
    public void onSuccess(@NonNull Result.SuccessResult<CashInResult> result) {
        if (result.value.cashIn != null && result.value.cashIn.mtcn != null) {
            if (details.progressDialog != null && details.progressDialog.isShowing() && !details.isFinishing()) {
                details.progressDialog.dismiss();
            }
            details.transaction = result.value.cashIn;
            details.transactionLoader.dispose();
            details.bindTransaction();
        } else if (TextUtils.isEmpty(details.transaction.mtcn)) {
            details.showPendingCashIn();
        }
    }

    @Override
    public void onError(@NonNull Result.ErrorResult error) {
        TorbeTiaTransactionDetails.showError(details);
    }
}
