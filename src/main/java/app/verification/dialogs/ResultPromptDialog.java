/*
 * Shows a generic result prompt: it inflates whichever layout id newInstance stored in its
 * arguments and wires that layout's "action" view and optional "close" view. The action button
 * dismisses and then calls the ResultPromptListener's onConfirm, while close only dismisses. Any
 * dismissal reaches onDismiss, which calls listener.onDismiss, so after a confirm click the
 * listener sees onDismiss as well. For the KYC upgrade layout, the dialog also puts the signup
 * reward into the description. It logs which button was used, tagged "referred" when a reward
 * exists and "not referred" otherwise.
 */
package app.verification.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;
import app.config.LocaleUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class ResultPromptDialog extends DialogFragment {
    /**
     * Rewritten from the arguments in every onCreateDialog, then read again by the click handlers
     * to decide whether to log upgrade events.
     */
    public int layoutResourceId;

    public interface ResultPromptListener {
        void onConfirm();
        void onDismiss();
    }

    public ResultPromptListener listener;

    public void setListener(ResultPromptListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the layout id in the arguments, which the fragment framework restores when the
     * fragment is recreated. Passing 0 selects the short success layout.
     */
    public static ResultPromptDialog newInstance(int layoutResourceId) {
        ResultPromptDialog dialog = new ResultPromptDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("layout-resource-id", layoutResourceId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        LocaleUtils.refreshLocale(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Analytics.with(getContext()).screen(null, ResultPromptDialog.class.getSimpleName(), null, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        layoutResourceId = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            layoutResourceId = bundle.getInt("layout-resource-id");
        }
        // no layout given: fall back to the short success layout
        View v = inflater.inflate(layoutResourceId == 0 ? R.layout.fragment_short_idverif_success : layoutResourceId, null);

        // Only the upgrade layout is searched for upgradeAccountDescription. The layout's default
        // text is replaced only when getSignupReward returns a non-empty string; for example, a
        // reward "50" is formatted into kyc_upgrade_referral_text.
        if(R.layout.fragment_kyc_upgrade_account==layoutResourceId && getActivity() != null) {
            TextView upgradeAccountDescription = (TextView) v.findViewById(R.id.upgradeAccountDescription);
            if (upgradeAccountDescription != null) {
                String referralReward = AppSession.getInstance().getSignupReward(getActivity());
                if (!TextUtils.isEmpty(referralReward))
                    upgradeAccountDescription.setText(String.format(getString(R.string.kyc_upgrade_referral_text), referralReward));
            }
        }

        // Every layout passed in must contain a view with id action, or setting the click listener
        // throws NullPointerException.
        Button actionButton = (Button) v.findViewById(R.id.action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Events are logged only for the upgrade layout. The reward is looked up again at
                // click time, so a reward that appears after creation still counts as referred.
                if (R.layout.fragment_kyc_upgrade_account == layoutResourceId) {
                    if(getActivity() != null && !TextUtils.isEmpty(AppSession.getInstance().getSignupReward(getActivity()))) {
                        Analytics tracker = Analytics.with(getActivity());
                        Properties params = new Properties();
                        params.put("value", "referred");
                        tracker.track("ID Prompt_User Clicks Upgrade", params, null);
                    }
                    else if(getActivity() != null) {
                        Analytics tracker = Analytics.with(getActivity());
                        Properties params = new Properties();
                        params.put("value", "not referred");
                        tracker.track("ID Prompt_User Clicks Upgrade", params, null);
                    }
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        View close = v.findViewById(R.id.close);
        // Close is optional in the layout and never calls onConfirm; without it, the only way out
        // besides the action button is cancelling the dialog.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (R.layout.fragment_kyc_upgrade_account == layoutResourceId) {
                        if(getActivity() != null && !TextUtils.isEmpty(AppSession.getInstance().getSignupReward(getActivity()))) {
                            Analytics tracker = Analytics.with(getActivity());
                            Properties params = new Properties();
                            params.put("value", "referred");
                            tracker.track("ID Prompt_User Clicks Skip", params, null);
                        }
                        else if (getActivity() != null) {
                            Analytics tracker = Analytics.with(getActivity());
                            Properties params = new Properties();
                            params.put("value", "not referred");
                            tracker.track("ID Prompt_User Clicks Skip", params, null);
                        }
                    }
                }
            });
        }
        builder.setView(v);
        return builder.create();
    }
}
