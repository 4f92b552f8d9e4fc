/*
 * Dialog telling the user that a feature is blocked, with the reason chosen by an integer type.
 * newInstance stores the type in the arguments, and onCreateDialog reads it back, records a screen
 * view and inflates the layout. The header reads underage for 0 and business for 1, and any other
 * value keeps the layout's own text. The button only dismisses the dialog.
 */
package app.torbetia;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import asia.coins.mobile.R;

public class RestrictionDialogFragment extends DialogFragment {

    private static final String ARGS_TYPE = "ARGS_TYPE";

    public int type;

    public static RestrictionDialogFragment newInstance(int type) {
        RestrictionDialogFragment dialog = new RestrictionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        com.segment.analytics.Analytics.with(this.getContext()).screen(null, RestrictionDialogFragment.class.getSimpleName(), null, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Bundle args = getArguments();
        // Arguments are restored when the fragment is recreated, so reading them here keeps the
        // type after a configuration change, while the field alone would reset to 0.
        if (args != null) {
            type = args.getInt(ARGS_TYPE);
        }

        // A null parent works here because the view is handed to the builder, which places it in
        // the dialog.
        View v = inflater.inflate(R.layout.fragment_wu_restrict_underage_or_business, null);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView header = (TextView) v.findViewById(R.id.header);

        TextView ctaButton = (TextView) v.findViewById(R.id.ctaButton);

        icon.setImageResource(R.drawable.ic_wu_id_verif);

        if (type == 0) {
            header.setText(R.string.wu_block_underage);
        } else if (type == 1) {
            header.setText(R.string.wu_block_business);
        }

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(v);

        AlertDialog dialog = builder.create();

        // Touches outside the dialog do not close it, so it closes through the button or a back
        // press.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
