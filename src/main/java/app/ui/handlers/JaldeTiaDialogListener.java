/*
 * Dialog click listener that resumes a pending action with a chosen outlet. It unpacks the
 * transaction and view held in PendingArgs and hands them, with the outlet, to the activity's
 * openFavoriteAmount.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

import com.braletix.coinsapp.views.JaldeTiaActivity;

import app.model.favorite.Transaction;
import app.model.outlet.Outlet;

import common.PendingArgs;

public class JaldeTiaDialogListener implements DialogInterface.OnClickListener {
    private final JaldeTiaActivity activity;
    private final Outlet selection;
    private final PendingArgs pendingArgs;

    public JaldeTiaDialogListener(JaldeTiaActivity activity, Outlet selection, PendingArgs pendingArgs) {
        this.activity = activity;
        this.selection = selection;
        this.pendingArgs = pendingArgs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JaldeTiaActivity jaldeTia = this.activity;
        Outlet outlet = this.selection;
        // The casts require item to hold a Transaction and view to hold a View; anything else
        // throws ClassCastException. The clicked button index is not consulted.
        Transaction transaction = (Transaction) this.pendingArgs.item;
        View view = (View) this.pendingArgs.view;
        jaldeTia.openFavoriteAmount(outlet, transaction, view);
    }
}
