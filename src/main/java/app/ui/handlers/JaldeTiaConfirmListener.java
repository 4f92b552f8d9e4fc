/*
 * Carries a transaction and its view into a confirmation prompt. On confirm it asks the activity's
 * view model to fetch the favorite outlet for the transaction's counterparty id; dismissing does
 * nothing.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.JaldeTiaActivity;

import app.model.favorite.Transaction;
import app.verification.dialogs.ResultPromptDialog;

public class JaldeTiaConfirmListener implements ResultPromptDialog.ResultPromptListener {
    private final JaldeTiaActivity activity;
    private final Transaction item;
    private final View view;

    public JaldeTiaConfirmListener(JaldeTiaActivity activity, Transaction item, View view) {
        this.activity = activity;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onConfirm() {
        JaldeTiaActivity jaldeTia = this.activity;
        // item.counterparty must be non-null here, or reading its id throws.
        jaldeTia.viewModel.fetchFavoriteOutlet(this.item.counterparty.id, this.item, this.view);
    }

    @Override
    public void onDismiss() {
        // No implementation required
    }
}
