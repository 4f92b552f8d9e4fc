/*
 * Shows a prompt asking the user to complete a verification step; an integer type code picks the
 * layout, icon, header, brief and button texts. newInstance stores the code in the fragment
 * arguments. onCreateDialog reads the code back, inflates one of two layouts, fills the views
 * group by group and gives both buttons listeners that hold a copy of the code. Skip only logs and
 * dismisses. Verify logs, dismisses, then hands off to DialogListener for ID, selfie or address
 * steps, or to VerifyCallback for the mobile and phone codes, so the host must set these before a
 * tap.
 */
package app.limits.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import asia.coins.mobile.R;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;

public class RestrictLimitsDialog
        extends DialogFragment {

    public DialogState state;
    /**
     * Called only on verify taps for OLD_L1_MOBILE_EGC_LIMIT and WU_PROMPT_PHONE_VERIFICATION;
     * when it is null those taps only close the dialog.
     */
    public VerifyCallback callback;
    /**
     * Receives the verify taps that need an ID, selfie or address step; when it is null those taps
     * only dismiss.
     */
    public DialogListener listener;

    public interface VerifyCallback {
        public void onVerified();
    }

    public interface DialogState {
    }

    /**
     * Only verify taps call these, and each type code calls at most one of them.
     */
    public interface DialogListener {
        void onAddressRequested();

        void onIdRequested();

        void onSelfieRequested();
    }

    /**
     * Stays 0 until onCreateDialog copies it from the arguments, and isTorbeTiaType reads it, so
     * checks made earlier see OLD_L1_ID_ADDRESS.
     */
    public int type;

    /**
     * Codes 0 to 8 come in threes by missing item (ID, selfie, ID with selfie), and within each
     * three the address, custom and business variants pick the header and brief; codes 9 and 10
     * are the address step.
     */
    public static final int OLD_L1_ID_ADDRESS = 0;
    public static final int OLD_L1_ID_CUSTOM = 1;
    public static final int OLD_L1_ID_BUSINESS = 2;
    public static final int OLD_L1_SELFIE_ADDRESS = 3;
    public static final int OLD_L1_SELFIE_CUSTOM = 4;
    public static final int OLD_L1_SELFIE_BUSINESS = 5;
    public static final int OLD_L1_ID_SELFIE_ADDRESS = 6;
    public static final int OLD_L1_ID_SELFIE_CUSTOM = 7;
    public static final int OLD_L1_ID_SELFIE_BUSINESS = 8;
    public static final int OLD_L2_ADDRESS_CUSTOM = 9;
    public static final int OLD_L2_ADDRESS_BUSINESS = 10;
    /**
     * Codes 11 to 15 form the Western Union group that isTorbeTiaType tests. That group uses
     * its own layout and cannot be closed by tapping outside.
     */
    public static final int WU_PROMPT_ID_SELFIE_NEEDED = 11;
    public static final int WU_PROMPT_ID_NEEDED = 12;
    public static final int WU_PROMPT_SELFIE_NEEDED = 13;
    public static final int WU_PROMPT_PUBLISHED = 14;
    public static final int WU_PROMPT_PHONE_VERIFICATION = 15;
    /**
     * Falls outside the 11 to 15 group, so it uses the standard layout and the default outside-tap
     * behaviour.
     */
    public static final int OLD_L1_MOBILE_EGC_LIMIT = 16;

    public static final String INTENT_PARAM_TYPE = "RESTRICT_LIMITS_DIALOG_TYPE";

    /**
     * Keeping the code in the arguments rather than only in the field lets onCreateDialog read it
     * again when the framework recreates the fragment.
     */
    public static RestrictLimitsDialog newInstance(int type) {
        RestrictLimitsDialog dialog = new RestrictLimitsDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_PARAM_TYPE, type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view;

        // A screen event named after the class is sent every time a dialog is built, rebuilds
        // included.
        Analytics.with(getContext()).screen(null, RestrictLimitsDialog.class.getSimpleName(), null, null);

        Bundle arg = getArguments();
        if (arg != null) {
            // Without arguments the field keeps its value, which is 0 on a fresh instance, so the
            // dialog shows the OLD_L1_ID_ADDRESS texts.
            this.type = arg.getInt(INTENT_PARAM_TYPE);
        }

        // This must come after type is read, because isTorbeTiaType reads the field.
        view = inflater.inflate(isTorbeTiaType()
                ? R.layout.fragment_restrict_upgrade_limits_wu
                : R.layout.fragment_restrict_upgrade_limits, null);

        // Both layouts are read with the same five ids, so each layout must contain all of them.
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView header = (TextView) view.findViewById(R.id.header);
        TextView brief = (TextView) view.findViewById(R.id.brief);
        TextView upgradeButton = (TextView) view.findViewById(R.id.upgradeButton);
        TextView skip = (TextView) view.findViewById(R.id.skip);

        // Each branch sets the icon and both button texts for its group, then picks the header and
        // brief for the exact code.
        if (type == OLD_L1_ID_ADDRESS || type == OLD_L1_ID_CUSTOM || type == OLD_L1_ID_BUSINESS) {
            icon.setImageResource(R.drawable.upgrade_limist_prompt_id);
            skip.setText(R.string.restrict_limits_prompt_skip_id);
            upgradeButton.setText(R.string.restrict_limits_prompt_need_id);
            if (type == OLD_L1_ID_ADDRESS) {
                header.setText(R.string.restrict_limits_prompt_l1_need_id_verif_address);
                brief.setText(R.string.restrict_limits_prompt_l1_need_id_verif_address_brief);
            } else if (type == OLD_L1_ID_CUSTOM) {
                header.setText(R.string.restrict_limits_prompt_l1_need_id_verif_custom);
                brief.setText(R.string.restrict_limits_prompt_l1_need_id_verif_custom_brief);
            } else if (type == OLD_L1_ID_BUSINESS) {
                header.setText(R.string.restrict_limits_prompt_l1_need_id_verif_business);
                brief.setText(R.string.restrict_limits_prompt_l1_need_id_verif_business_brief);
            }
        } else if (type == OLD_L1_SELFIE_ADDRESS || type == OLD_L1_SELFIE_CUSTOM || type == OLD_L1_SELFIE_BUSINESS) {
            icon.setImageResource(R.drawable.restrict_upgrade_limits_selfie);
            skip.setText(R.string.restrict_limits_prompt_skip_selfie);
            upgradeButton.setText(R.string.restrict_limits_prompt_need_selfie);
            if (type == OLD_L1_SELFIE_ADDRESS) {
                header.setText(R.string.restrict_limits_prompt_l1_need_selfie_verif_address);
                brief.setText(R.string.restrict_limits_prompt_l1_need_selfie_verif_address_brief);
            } else if (type == OLD_L1_SELFIE_CUSTOM) {
                header.setText(R.string.restrict_limits_prompt_l1_need_selfie_verif_custom);
                brief.setText(R.string.restrict_limits_prompt_l1_need_selfie_verif_custom_brief);
            } else if (type == OLD_L1_SELFIE_BUSINESS) {
                header.setText(R.string.restrict_limits_prompt_l1_need_selfie_verif_business);
                brief.setText(R.string.restrict_limits_prompt_l1_need_selfie_verif_business_brief);
            }
        } else if (type == OLD_L1_ID_SELFIE_ADDRESS || type == OLD_L1_ID_SELFIE_CUSTOM || type == OLD_L1_ID_SELFIE_BUSINESS) {
            icon.setImageResource(R.drawable.upgrade_limist_prompt_id);
            skip.setText(R.string.restrict_limits_prompt_skip_id);
            upgradeButton.setText(R.string.restrict_limits_prompt_need_id);
            if (type == OLD_L1_ID_SELFIE_ADDRESS) {
                header.setText(R.string.restrict_limits_prompt_l1_need_id_selfie_verif_address);
                brief.setText(R.string.restrict_limits_prompt_l1_need_id_selfie_verif_address_brief);
            } else if (type == OLD_L1_ID_SELFIE_CUSTOM) {
                header.setText(R.string.restrict_limits_prompt_l1_need_id_selfie_verif_custom);
                brief.setText(R.string.restrict_limits_prompt_l1_need_id_selfie_verif_custom_brief);
            } else if (type == OLD_L1_ID_SELFIE_BUSINESS) {
                header.setText(R.string.restrict_limits_prompt_l1_need_id_selfie_verif_business);
                brief.setText(R.string.restrict_limits_prompt_l1_need_id_selfie_verif_business_brief);
            }
        } else if (type == OLD_L2_ADDRESS_CUSTOM || type == OLD_L2_ADDRESS_BUSINESS) {
            icon.setImageResource(R.drawable.upgrade_limist_prompt_address);
            skip.setText(R.string.restrict_limits_prompt_skip_address);
            upgradeButton.setText(R.string.restrict_limits_prompt_need_address);
            if (type == OLD_L2_ADDRESS_CUSTOM) {
                header.setText(R.string.restrict_limits_prompt_l1_need_address_verif_custom);
                brief.setText(R.string.restrict_limits_prompt_l1_need_address_verif_custom_brief);
            } else if (type == OLD_L2_ADDRESS_BUSINESS) {
                header.setText(R.string.restrict_limits_prompt_l1_need_address_verif_business);
                brief.setText(R.string.restrict_limits_prompt_l1_need_address_verif_business_brief);
            }
        } else if (type == OLD_L1_MOBILE_EGC_LIMIT) {
            icon.setImageResource(R.drawable.ic_cashout_verify_mobile);
            skip.setText(R.string.restrict_limits_prompt_phone_egc_skip);
            upgradeButton.setText(R.string.restrict_limits_prompt_phone_egc_cta);
            header.setText(R.string.restrict_limits_prompt_phone_egc_header);
            brief.setText(R.string.restrict_limits_prompt_phone_egc_brief);
        } else if (isTorbeTiaType()) {
            brief.setText(R.string.wu_need_verif_brief);
            if (type == WU_PROMPT_ID_SELFIE_NEEDED) {
                icon.setImageResource(R.drawable.ic_wu_id_verif);
                skip.setText(R.string.restrict_limits_prompt_skip_id);
                upgradeButton.setText(R.string.restrict_limits_prompt_need_id);
                header.setText(R.string.wu_need_id_selfie);
            } else if (type == WU_PROMPT_ID_NEEDED) {
                icon.setImageResource(R.drawable.ic_wu_id_verif);
                skip.setText(R.string.restrict_limits_prompt_skip_id);
                upgradeButton.setText(R.string.restrict_limits_prompt_need_id);
                header.setText(R.string.wu_need_id);
            } else if (type == WU_PROMPT_SELFIE_NEEDED) {
                icon.setImageResource(R.drawable.ic_wu_selfie_verif);
                skip.setText(R.string.restrict_limits_prompt_skip_selfie);
                upgradeButton.setText(R.string.restrict_limits_prompt_need_selfie);
                header.setText(R.string.wu_need_selfie);
            } else if (type == WU_PROMPT_PUBLISHED) {
                icon.setImageResource(R.drawable.ic_wu_id_verif);
                // INVISIBLE rather than GONE keeps the skip view's space so the layout does not
                // shift, leaving the got-it button as the only visible action.
                skip.setVisibility(View.INVISIBLE);
                upgradeButton.setText(R.string.restrict_limits_prompt_got_it);
                header.setText(R.string.wu_pending_id_selfie);
                brief.setText(R.string.wu_pending_id_selfie_brief);
            } else if (type == WU_PROMPT_PHONE_VERIFICATION) {
                icon.setImageResource(R.drawable.ic_wu_verify_mobile);
                skip.setText(R.string.restrict_limits_prompt_skip_phone);
                upgradeButton.setText(R.string.western_union_verify_cta);
                header.setText(R.string.wu_need_phone);
                brief.setText(R.string.wu_need_phone_brief);
            }
        }
        // The listeners copy the type now; a code outside 0 to 16 matches no branch above, keeps
        // the layout's own texts and gets buttons that only dismiss.
        upgradeButton.setOnClickListener(new VerifyClickListener(this.type));
        skip.setOnClickListener(new SkipClickListener(this.type));

        builder.setView(view);
        // No title or buttons are set on the builder, so the only actions are the two listeners on
        // the custom view.
        Dialog dialog = builder.create();
        if (isTorbeTiaType()) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Checks the current field, so the answer follows the last value copied from the arguments;
     * e.g. 14 gives true and 16 gives false.
     */
    public final boolean isTorbeTiaType() {
        return type == WU_PROMPT_ID_SELFIE_NEEDED
                || type == WU_PROMPT_ID_NEEDED
                || type == WU_PROMPT_SELFIE_NEEDED
                || type == WU_PROMPT_PUBLISHED
                || type == WU_PROMPT_PHONE_VERIFICATION;
    }

    /**
     * Held in a plain field and not in the arguments, so a dialog rebuilt by the framework has no
     * callback until the host sets one again.
     */
    public void setVerifyCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Skip tap: logs one event chosen by the copied code, then dismisses, and it never calls the
     * listener or the callback.
     */
    public class SkipClickListener
            implements View.OnClickListener {

        public int type;

        public SkipClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // Codes 0 to 10 log an event whose name alone carries the choice; the mobile and WU
            // codes log a shared event name with an "action" property.
            if (this.type == OLD_L1_ID_ADDRESS) {
                Analytics.with(getContext()).track("L1 Click Address_ID Needed Skip", null, null);
            } else if (this.type == OLD_L1_ID_CUSTOM) {
                Analytics.with(getContext()).track("L1 Click Custom_ID Needed Skip", null, null);
            } else if (this.type == OLD_L1_ID_BUSINESS) {
                Analytics.with(getContext()).track("L1 Click Business_ID Needed Skip", null, null);
            } else if (this.type == OLD_L1_SELFIE_ADDRESS) {
                Analytics.with(getContext()).track("L1 Click Address_Selfie Needed Skip", null, null);
            } else if (this.type == OLD_L1_SELFIE_CUSTOM) {
                Analytics.with(getContext()).track("L1 Click Custom_Selfie Needed Skip", null, null);
            } else if (this.type == OLD_L1_SELFIE_BUSINESS) {
                Analytics.with(getContext()).track("L1 Click Business_Selfie Needed Skip", null, null);
            } else if (this.type == OLD_L1_ID_SELFIE_ADDRESS) {
                Analytics.with(getContext()).track("L1 Click Address_ID and Selfie Needed Skip", null, null);
            } else if (this.type == OLD_L1_ID_SELFIE_CUSTOM) {
                Analytics.with(getContext()).track("L1 Click Custom_ID and Selfie Needed Skip", null, null);
            } else if (this.type == OLD_L1_ID_SELFIE_BUSINESS) {
                Analytics.with(getContext()).track("L1 Click Business_ID and Selfie Needed Skip", null, null);
            } else if (this.type == OLD_L2_ADDRESS_CUSTOM) {
                Analytics.with(getContext()).track("L2 Click Custom_Address Needed Skip", null, null);
            } else if (this.type == OLD_L2_ADDRESS_BUSINESS) {
                Analytics.with(getContext()).track("L2 Click Business_Address Needed Skip", null, null);
            } else if (this.type == OLD_L1_MOBILE_EGC_LIMIT) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Choose Different Outlet");
                tracker.track("eGC Mobile Verif Prompt", params, null);
            } else if (this.type == WU_PROMPT_ID_SELFIE_NEEDED || this.type == WU_PROMPT_ID_NEEDED) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Skip ID");
                tracker.track("Western Union Verif Prompt", params, null);
            } else if (this.type == WU_PROMPT_SELFIE_NEEDED) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Skip Selfie");
                tracker.track("Western Union Verif Prompt", params, null);
            } else if (this.type == WU_PROMPT_PHONE_VERIFICATION) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Skip Phone");
                tracker.track("Western Union Verif Prompt", params, null);
            }
            DialogState dialogState = RestrictLimitsDialog.this.state;
            dismiss();
        }
    }

    /**
     * Verify tap: logs, dismisses, then hands the step to the host.
     */
    public class VerifyClickListener
            implements View.OnClickListener {

        public int type;

        public VerifyClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // The event names match the skip ones without the " Skip" suffix, so the two taps can
            // be told apart.
            if (this.type == OLD_L1_ID_ADDRESS) {
                Analytics.with(getContext()).track("L1 Click Address_ID Needed", null, null);
            } else if (this.type == OLD_L1_ID_CUSTOM) {
                Analytics.with(getContext()).track("L1 Click Custom_ID Needed", null, null);
            } else if (this.type == OLD_L1_ID_BUSINESS) {
                Analytics.with(getContext()).track("L1 Click Business_ID Needed", null, null);
            } else if (this.type == OLD_L1_SELFIE_ADDRESS) {
                Analytics.with(getContext()).track("L1 Click Address_Selfie Needed", null, null);
            } else if (this.type == OLD_L1_SELFIE_CUSTOM) {
                Analytics.with(getContext()).track("L1 Click Custom_Selfie Needed", null, null);
            } else if (this.type == OLD_L1_SELFIE_BUSINESS) {
                Analytics.with(getContext()).track("L1 Click Business_Selfie Needed", null, null);
            } else if (this.type == OLD_L1_ID_SELFIE_ADDRESS) {
                Analytics.with(getContext()).track("L1 Click Address_ID and Selfie Needed", null, null);
            } else if (this.type == OLD_L1_ID_SELFIE_CUSTOM) {
                Analytics.with(getContext()).track("L1 Click Custom_ID and Selfie Needed", null, null);
            } else if (this.type == OLD_L1_ID_SELFIE_BUSINESS) {
                Analytics.with(getContext()).track("L1 Click Business_ID and Selfie Needed", null, null);
            } else if (this.type == OLD_L2_ADDRESS_CUSTOM) {
                Analytics.with(getContext()).track("L2 Click Custom_Address Needed", null, null);
            } else if (this.type == OLD_L2_ADDRESS_BUSINESS) {
                Analytics.with(getContext()).track("L2 Click Business_Address Needed", null, null);
            } else if (this.type == OLD_L1_MOBILE_EGC_LIMIT) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Verify");
                tracker.track("eGC Mobile Verif Prompt", params, null);
            } else if (this.type == WU_PROMPT_ID_SELFIE_NEEDED || this.type == WU_PROMPT_ID_NEEDED) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Verify ID");
                tracker.track("Western Union Verif Prompt", params, null);
            } else if (this.type == WU_PROMPT_SELFIE_NEEDED) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Take Selfie");
                tracker.track("Western Union Verif Prompt", params, null);
            } else if (this.type == WU_PROMPT_PHONE_VERIFICATION) {
                Analytics tracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.putValue("action", "User Clicks Verify Phone");
                tracker.track("Western Union Verif Prompt", params, null);
            }
            // Dismissing first means the host is called while the dialog is already closing;
            // listener and callback are read from the enclosing dialog's fields at tap time.
            dismiss();
            // The ID route covers the ID-only and ID-with-selfie codes 0 to 2 and 6 to 8 plus
            // prompt codes 11 and 12; e.g. code 6 calls onIdRequested even though a selfie is also
            // needed.
            if (this.type == OLD_L1_ID_ADDRESS || this.type == OLD_L1_ID_CUSTOM || this.type == OLD_L1_ID_BUSINESS || this.type == OLD_L1_ID_SELFIE_ADDRESS || this.type == OLD_L1_ID_SELFIE_CUSTOM || this.type == OLD_L1_ID_SELFIE_BUSINESS || this.type == WU_PROMPT_ID_SELFIE_NEEDED || this.type == WU_PROMPT_ID_NEEDED) {
                if (listener != null) {
                    listener.onIdRequested();
                }
            } else if (this.type == OLD_L1_SELFIE_ADDRESS || this.type == OLD_L1_SELFIE_CUSTOM || this.type == OLD_L1_SELFIE_BUSINESS || this.type == WU_PROMPT_SELFIE_NEEDED) {
                if (listener != null) {
                    listener.onSelfieRequested();
                }
            } else if (this.type == OLD_L2_ADDRESS_CUSTOM || this.type == OLD_L2_ADDRESS_BUSINESS) {
                if (listener != null) {
                    listener.onAddressRequested();
                }
            } else if (this.type == OLD_L1_MOBILE_EGC_LIMIT) {
                if (callback != null) {
                    callback.onVerified();
                }
            } else if (this.type == WU_PROMPT_PUBLISHED) {
                DialogState dialogState = RestrictLimitsDialog.this.state;
            } else if (this.type == WU_PROMPT_PHONE_VERIFICATION) {
                if (callback != null) {
                    callback.onVerified();
                }
            }
        }
    }

}
