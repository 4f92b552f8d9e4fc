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
        // A response carrying a transaction id stops the poller and shows the details.
        if (result.value.cashIn != null && result.value.cashIn.transactionId != null) {
            if (details.progressDialog != null && details.progressDialog.isShowing() && !details.isFinishing()) {
                details.progressDialog.dismiss();
            }
            details.cashIn = result.value.cashIn;
            details.statusPoller.stop();
            details.showCashInDetails();
        } else if (details.statusPoller.attemptCount == 10 && TextUtils.isEmpty(details.cashIn.transactionId)) {
            details.showPendingCashIn();
        }
    }

    @Override
    public void onError(@NonNull Result.ErrorResult error) {
        TorbeTiaTransactionDetails.handleCashInStatusError(details);
    }
}
