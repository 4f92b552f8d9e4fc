/*
 * Handles the claim outcome for CashInReceiveFragment on the main thread, always closing the
 * progress dialog first. A returned cash-in logs a purchase analytics event and notifies the
 * listener. An error either leads to the cdd step or shows an alert. A result with neither, or a
 * task failure, shows a generic alert.
 */
package app.torbetia;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import asia.coins.mobile.R;

import com.facebook.appevents.AppEventsLogger;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class CashInResponseCallback implements ResultCallback<CashInResult> {

    public final CashInReceiveFragment fragment;

    public CashInResponseCallback(CashInReceiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(@NonNull Result.SuccessResult<CashInResult> result) {
        CashInReceiveFragment.dismissProgressDialog(fragment);
        CashInResult value = result.value;
        // A null value ends silently once the dialog is closed.
        if (value == null) {
            return;
        }
        if (value.cashIn != null) {
            FragmentActivity activity = fragment.getActivity();
            String amount = fragment.cashIn.amount;
            String currency = fragment.cashIn.currency;
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            Bundle bundle = new Bundle();
            bundle.putString("usecase", "cashin");
            bundle.putString("amount", amount);
            bundle.putString("currency", currency);
            bundle.putString("outletName", "Western Union");
            bundle.putString("outletId", "wu_deposit");
            logger.logEvent("CashIn_PUR", bundle);
            fragment.listener.onCashInSuccess(fragment.cashIn);
        }
        else if (value.error != null) {
            // The cdd step is reached only when the error is a non_field_errors error whose first
            // code is cdd_required; the order id is passed on to it.
            if (value.error.fieldName.equals("non_field_errors") && value.error.getFirstCode().equals("cdd_required")) {
                fragment.listener.onCddRequired(fragment.cashIn.id);
            }
            else if (result.value.error.fieldName != null && result.value.error.fieldName.equals("parse_exception")) {
                AppMsg.makeText(fragment.getActivity(), fragment.getString(R.string.western_union_error_message_generic), AppMsg.STYLE_ALERT).show();
            }
            else {
                // Otherwise the server's first error message is shown unchanged.
                AppMsg.makeText(fragment.getActivity(), result.value.error.getFirstMessage(), AppMsg.STYLE_ALERT).show();
            }
        }
        else {
            AppMsg.makeText(fragment.getActivity(), "Unexpected Error", AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(@NonNull Result.ErrorResult error) {
        CashInReceiveFragment.dismissProgressDialog(fragment);
        AppMsg.makeText(fragment.getActivity(), "Unexpected Error", AppMsg.STYLE_ALERT).show();
    }
}
