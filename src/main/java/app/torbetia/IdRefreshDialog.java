/*
 * Builds a modal prompt whose header and body come from the fragment arguments, logs its display
 * and each button press to Segment analytics under one event name, and hands the refresh choice to
 * a RefreshListener. The caller sets the arguments and the listener before showing it. Skip only
 * logs and dismisses. Refresh logs, calls the listener, dismisses and then finishes the hosting
 * activity.
 */
package app.torbetia;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import asia.coins.mobile.R;

public class IdRefreshDialog extends DialogFragment {

    /**
     * Held only in this field, not in the arguments, so it is null unless setListener ran on this
     * instance. With a null listener a refresh click skips the callback but still dismisses and
     * finishes the activity.
     */
    public RefreshListener listener;

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Analytics.with(getContext()).screen(null,
                IdRefreshDialog.class.getSimpleName(), null,null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Analytics.with(getActivity()).track("ID Requires Refresh",
                null, null);
        View dialogLayout = inflater.inflate(R.layout.fragment_outdated_id_verif, null);
        TextView header = (TextView) dialogLayout.findViewById(R.id.header);
        TextView body = (TextView) dialogLayout.findViewById(R.id.body);
        TextView ctaButton = (TextView) dialogLayout.findViewById(R.id.ctaButton);
        TextView skipButton = (TextView) dialogLayout.findViewById(R.id.skip);

        // With no arguments both texts stay empty. The keys match the ones
        // TorbeTiaFlow.showOutdatedIdDialog writes.
        Bundle extras = getArguments();
        String headerText = "";
        String bodyText = "";
        if (extras != null) {
            headerText = extras.getString("ARGS_HEADER");
            bodyText = extras.getString("ARGS_BODY");
        }
        header.setText(headerText);
        body.setText(bodyText);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties params = new Properties();
                params.putValue("action", "User Clicks Skip");
                Analytics.with(getActivity()).track("ID Requires Refresh", params, null);

                dismiss();
            }
        });
        ctaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Properties params = new Properties();
                params.putValue("action", "User Clicks Refresh");
                Analytics.with(getActivity()).track("ID Requires Refresh", params, null);
                if (listener != null) {
                    listener.onRefresh();
                }

                dismiss();
                // getActivity returns null once the fragment is detached, so the finish call is
                // guarded.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        // Only outside touches are blocked. The dialog stays cancelable, so a back press closes it
        // without either tracked action and without calling the listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
