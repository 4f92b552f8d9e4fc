/*
 * Shows the sidebar's invite text when a request returns an AmountFormatter that reports an
 * amount.
 */
package app.ui.handlers;

import android.view.View;

import app.amount.AmountFormatter;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class InviteBannerCallback implements ResultCallback<AmountFormatter> {

    public final SidebarPresenter fragment;

    public InviteBannerCallback(SidebarPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Result.SuccessResult<AmountFormatter> result) {
        AmountFormatter amount = result.value;
        // A null value or a value without an amount leaves earnText unchanged, and errors are
        // ignored, so the text keeps its earlier state.
        if (amount != null && amount.hasAmount()) {
            fragment.earnText.setText("Invite and Get Rewards");
            fragment.earnText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {

    }
}
