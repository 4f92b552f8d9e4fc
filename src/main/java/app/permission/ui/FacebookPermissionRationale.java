/*
 * Replaces the snackbar with an alert dialog that shows the Facebook rationale header and content.
 * OK asks every registered listener, through its PermissionController handler, to request the
 * permission. Cancel only closes the dialog. The same strings are returned as resource ids for
 * callers such as PermissionController.ensureGranted.
 */
package app.permission.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

import java.util.Collections;
import java.util.Iterator;

public class FacebookPermissionRationale extends BaseSnackbarPresenter {


    public FacebookPermissionRationale(View view) {
        super(view);
    }

    @Override
    public void showSnackbar() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        dialog.setTitle(R.string.permission_facebook_rationale_header);
        dialog.setMessage(R.string.permission_facebook_rationale_content);

        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermissionController controller;
                        // The update clause runs after each cast, so every listener must be a
                        // PermissionController; iterating a read-only view keeps the listener set
                        // from being changed during the loop.
                        for (Iterator iterator = Collections.unmodifiableSet(FacebookPermissionRationale.this.listeners).iterator(); iterator.hasNext(); controller.handler.requestPermission()) {
                            controller = (PermissionController) iterator.next();
                        }
                    }
                });
        // The empty handler leaves only the dialog's default dismissal, so no permission is
        // requested.
        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        dialog.show();
    }

    @Override
    public int getMessageResId() {
        return R.string.permission_facebook_rationale_content;
    }

    @Override
    public int getTitleResId() {
        return R.string.permission_facebook_rationale_header;
    }
}
