package app.ui.handlers;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;

import app.account.redenvelope.RedemptionItem;
import app.base.task.Result2;
import app.base.task.ResultCallback;

/**
 * Dismisses the dialog the history screen showed on tap, then opens the redemption or shows a
 * connection error. It assumes the host is still attached.
 */
public class FendaTiaReceiveCallback2 implements ResultCallback<RedemptionItem> {

    public final TransactionHistoryFragment2 host;

    public FendaTiaReceiveCallback2(TransactionHistoryFragment2 host) {
        this.host = host;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<RedemptionItem> result) {
        if (host.progressDialog != null && !host.getActivity().isFinishing() && host.progressDialog.isShowing()) {
            host.progressDialog.dismiss();
        }

        FendaTiaReceiveActivity.startWithRedemption(host.getActivity(), result.value);
    }

    @Override
    public void onError(Result2.ErrorResult error) {
        if (host.progressDialog != null && !host.getActivity().isFinishing() && host.progressDialog.isShowing()) {
            host.progressDialog.dismiss();
        }
        f.f.a.a alert = f.f.a.a.a(host.getActivity(), "Connection Error", f.f.a.a.j);
        alert.a(80);
        alert.b();
    }
}
