/*
 * Shows a notice whose header text comes from the "header-text" argument, with one button that
 * only closes it. Every dismissal, whether by the button or otherwise, passes through onDismiss,
 * which tells the UpdateOngoingListener if one is set.
 */
package app.verification.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.config.LocaleUtils;

import androidx.fragment.app.DialogFragment;

public class MobileUpdateOngoingDialog extends DialogFragment {

    public interface UpdateOngoingListener {
        void onDismiss();
    }

    public UpdateOngoingListener listener;
    public Button actionButton;
    public TextView headerView;

    public void setListener(UpdateOngoingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs before onCreateDialog, so the strings the layout inflates use the locale that
        // LocaleUtils sets.
        LocaleUtils.refreshLocale(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_mobile_update_ongoing, null);
        // Arguments must be set before the dialog is shown. With no arguments, getArguments()
        // returns null and this throws NullPointerException. A missing key leaves the header
        // empty.
        String headerTxt = getArguments().getString("header-text");
        headerView = (TextView) view.findViewById(R.id.header);
        actionButton = (Button) view.findViewById(R.id.action);
        headerView.setText(headerTxt);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onDismiss();
    }
}
