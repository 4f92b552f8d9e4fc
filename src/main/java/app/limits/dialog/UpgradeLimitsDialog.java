/*
 * Builds the limits prompt, asking the user to raise their verification level or link a phone
 * number. The choice of screen comes from an integer type stored in the fragment arguments. The
 * factory methods write the type, plus optional amount and period strings, into the arguments
 * bundle. onCreateDialog reads them back into fields and fills one inflated layout per type. It
 * then replaces the header from the period for most level types. Both inner listeners get the same
 * type: skip logs an analytics event and dismisses, and upgrade logs an event and opens the next
 * step for that type.
 */
package app.limits.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;

import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import wallet.util.WalletUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class UpgradeLimitsDialog extends DialogFragment {
    // 0-2: level 1 cash out / cash in / convert, 3-5: level 2, 6-8: level 3,
    // 9/10: link phone for receive / send, 11: level 1 crypto wallet
    public int dialogType;
    /**
     * Period key copied from the arguments. Only "daily", "monthly" and "annual" change the
     * header, and only types 1 to 8 read it. It stays null when a factory did not set it.
     */
    public String period;
    /**
     * Shown as-is in the remaining-amount view for types 1 to 8. Type 0 hides that view, so it
     * never displays this value.
     */
    public String amountRemaining;

    /**
     * Holds its own copy of the type, taken when onCreateDialog builds the listener. Each known
     * type maps to exactly one event. A type outside 0 to 11 logs nothing but still dismisses.
     */
    public class SkipClickListener implements View.OnClickListener {
        public int dialogType;
        public SkipClickListener(int type) {
            this.dialogType = type;
        }

        @Override
        public void onClick(View view) {
            if (this.dialogType == 0) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L1 Cash Out Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 1) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L1 Cash In Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 2) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L1 Convert Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 3) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L2 Cash Out Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 4) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L2 Cash In Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 5) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L2 Convert Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 6) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L3 Cash Out Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 7) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L3 Cash In Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 8) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L3 Convert Exceed_User Clicks Skip", null, null);
            } else if (this.dialogType == 9) {
                // Types 9 and 10 share one event name and differ only in the "type" property. The
                // "Cancel" action matches the cancel label that onCreateDialog puts on this button
                // for these types.
                Analytics tracker = Analytics.with(UpgradeLimitsDialog.this.getContext());
                Properties params = new Properties();
                params.put("action", "User Clicks Cancel");
                params.put("type", "receive");
                tracker.track("Coins QR- Mobile Prompt", params, null);
            } else if (this.dialogType == 10) {
                Analytics tracker = Analytics.with(UpgradeLimitsDialog.this.getContext());
                Properties params = new Properties();
                params.put("action", "User Clicks Cancel");
                params.put("type", "send");
                tracker.track("Coins QR- Mobile Prompt", params, null);
            } else if (this.dialogType == 11) {
                // Type 11 reports through WalletUtils.logEvent with action pairs instead of Analytics.
                WalletUtils.logEvent(UpgradeLimitsDialog.this.getContext(), "L1 Crypto Restriction", new Pair[]{new Pair<>("action", "Skip")});
            }
            // Runs after whichever event branch matched, so skipping always closes the dialog.
            UpgradeLimitsDialog.this.dismiss();
        }
    }

    /**
     * Logs an event for the captured type, then starts the screen for that level. Level 3 events
     * say "Apply", matching the apply-now label set on the button for types 6 to 8.
     */
    public class UpgradeClickListener implements View.OnClickListener {
        public int dialogType;
        public UpgradeClickListener(int type) {
            this.dialogType = type;
        }

        @Override
        public void onClick(View view) {
            if (this.dialogType == 0) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L1 Cash Out Exceed_User Clicks Upgrade", null, null);
            } else if (this.dialogType == 1) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L1 Cash In Exceed_User Clicks Upgrade", null, null);
            } else if (this.dialogType == 2) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L1 Convert Exceed_User Clicks Upgrade", null, null);
            } else if (this.dialogType == 3) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L2 Cash Out Exceed_User Clicks Upgrade", null, null);
            } else if (this.dialogType == 4) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L2 Cash In Exceed_User Clicks Upgrade", null, null);
            } else if (this.dialogType == 5) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L2 Convert Exceed_User Clicks Upgrade", null, null);
            } else if (this.dialogType == 6) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L3 Cash Out Exceed_User Clicks Apply", null, null);
            } else if (this.dialogType == 7) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L3 Cash In Exceed_User Clicks Apply", null, null);
            } else if (this.dialogType == 8) {
                Analytics.with(UpgradeLimitsDialog.this.getContext()).track("L3 Convert Exceed_User Clicks Apply", null, null);
            } else if (this.dialogType == 9) {
                Analytics tracker = Analytics.with(UpgradeLimitsDialog.this.getContext());
                Properties params = new Properties();
                params.put("action", "User Clicks Verify Mobile");
                params.put("type", "receive");
                tracker.track("Coins QR- Mobile Prompt", params, null);
            } else if (this.dialogType == 10) {
                Analytics tracker = Analytics.with(UpgradeLimitsDialog.this.getContext());
                Properties params = new Properties();
                params.put("action", "User Clicks Verify Mobile");
                params.put("type", "send");
                tracker.track("Coins QR- Mobile Prompt", params, null);
            } else if (this.dialogType == 11) {
                WalletUtils.logEvent(UpgradeLimitsDialog.this.getContext(), "L1 Crypto Restriction", new Pair[]{new Pair<>("action", "Upgrade")});
            }
            // Types 0 to 2 and 11 start identity verification and pass the session pin. This
            // branch starts through the host activity, while the later branches call the
            // fragment's own startActivity. None of these branches dismisses the dialog, unlike
            // the skip handler.
            if (this.dialogType == 0 || this.dialogType == 1 || this.dialogType == 2 || this.dialogType == 11) {
                Intent intent = new Intent(UpgradeLimitsDialog.this.getActivity(), VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("startIdVerificationOnCreate", true);
                UpgradeLimitsDialog.this.getActivity().startActivity(intent);
            } else if (this.dialogType == 3 || this.dialogType == 4 || this.dialogType == 5) {
                Intent intent = new Intent(UpgradeLimitsDialog.this.getActivity(), VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("startAddressVerificationOnCreate", true);
                UpgradeLimitsDialog.this.startActivity(intent);
            } else if (this.dialogType == 6 || this.dialogType == 7 || this.dialogType == 8) {
                // Level 3 types open a web page through a generic view intent, which any app able
                // to handle it may resolve. No pin is attached here.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app.wallet.example/welcome/custom_limits"));
                UpgradeLimitsDialog.this.startActivity(intent);
            } else if (this.dialogType == 9 || this.dialogType == 10) {
                // Phone-link types open the phone update screen with the session pin and a flag
                // asking to return to the main wallets screen afterwards.
                Intent intent = new Intent(UpgradeLimitsDialog.this.getActivity(), UpdatePhoneActivity.class);
                intent.putExtra("EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN", true);
                intent.putExtra("pin", AppSession.getInstance().pin);
                UpgradeLimitsDialog.this.startActivity(intent);
            }
        }
    }

    /**
     * Stores all four values under fixed keys that onCreateDialog reads back. timeString is saved
     * as PERIOD. It must be "daily", "monthly" or "annual" for the header to be replaced for types
     * 1 to 8.
     */
    public static UpgradeLimitsDialog newInstance(int dialogType, String amountToTransact, String amountRemaining, String timeString) {
        UpgradeLimitsDialog upgradeLimitsDialog = new UpgradeLimitsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("UPGRADE_LIMITS_DIALOG_TYPE", dialogType);
        bundle.putString("AMOUNT_TO_TRANSACT", amountToTransact);
        bundle.putString("AMOUNT_REMAINING", amountRemaining);
        bundle.putString("PERIOD", timeString);
        upgradeLimitsDialog.setArguments(bundle);
        return upgradeLimitsDialog;
    }
    /**
     * Stores only type 11, so amount and period stay null. Type 11 hides the remaining views and
     * is outside both period branches, so those nulls are never read.
     */
    public static UpgradeLimitsDialog newInstanceCryptoWallet() {
        UpgradeLimitsDialog upgradeLimitsDialog = new UpgradeLimitsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("UPGRADE_LIMITS_DIALOG_TYPE", 11);
        upgradeLimitsDialog.setArguments(bundle);
        return upgradeLimitsDialog;
    }

    /**
     * Stores only type 0. Type 0 hides the amount view and is excluded from the period branches,
     * so the missing amount and period are never used.
     */
    public static UpgradeLimitsDialog newInstanceDefault() {
        UpgradeLimitsDialog upgradeLimitsDialog = new UpgradeLimitsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("UPGRADE_LIMITS_DIALOG_TYPE", 0);
        upgradeLimitsDialog.setArguments(bundle);
        return upgradeLimitsDialog;
    }

    /**
     * Runs each time the dialog is created. It reports a screen view, reads the arguments,
     * configures the views for the type and attaches the listeners.
     */
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Analytics.with(getContext()).screen(null, UpgradeLimitsDialog.class.getSimpleName(), null, null);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        Bundle arguments = getArguments();
        // Without arguments, dialogType keeps its current field value (0 on a new instance) and
        // both strings stay null.
        if (arguments != null) {
            dialogType = arguments.getInt("UPGRADE_LIMITS_DIALOG_TYPE");
            // the amount to transact is read but not shown
            arguments.getString("AMOUNT_TO_TRANSACT");
            amountRemaining = arguments.getString("AMOUNT_REMAINING");
            period = arguments.getString("PERIOD");
        }
        // Inflated with no parent because the AlertDialog hosts the view. Each branch below only
        // changes the views that differ from the layout's defaults.
        View dialogView = layoutInflater.inflate(R.layout.fragment_upgrade_limits, null);
        ImageView iconView = (ImageView) dialogView.findViewById(R.id.icon);
        TextView headerText = (TextView) dialogView.findViewById(R.id.header);
        TextView remainingText = (TextView) dialogView.findViewById(R.id.remainingText);
        TextView remainingAmount = (TextView) dialogView.findViewById(R.id.remainingAmount);
        TextView actionText = (TextView) dialogView.findViewById(R.id.action);
        TextView briefText = (TextView) dialogView.findViewById(R.id.brief);
        TextView upgradeButton = (TextView) dialogView.findViewById(R.id.upgradeButton);
        TextView skipButton = (TextView) dialogView.findViewById(R.id.skip);
        // Phone-link types are checked first, then type 11, then levels 1 to 3. Any other type
        // keeps the layout as inflated but still gets both listeners.
        if (dialogType == 9 || dialogType == 10) {
            iconView.setImageResource(R.drawable.ic_verif_phone);
            headerText.setText(dialogType == 9 ? R.string.upgrade_limits_prompt_link_phone_receive : R.string.upgrade_limits_prompt_link_phone_send);
            briefText.setText(R.string.upgrade_limits_prompt_link_phone_brief);
            upgradeButton.setText(R.string.upgrade_limits_prompt_link_phone_action);
            remainingAmount.setVisibility(View.GONE);
            remainingText.setVisibility(View.GONE);
            skipButton.setText(R.string.cancel);
            actionText.setVisibility(View.GONE);
        } else if (dialogType == 11) {
            iconView.setImageResource(R.drawable.upgrade_limist_prompt_id);
            headerText.setText(R.string.upgrade_limits_prompt_level1_header_crypto_wallet);
            briefText.setText(R.string.upgrade_limits_prompt_level1_brief_crypto_wallet);
            upgradeButton.setText(R.string.upgrade_limits_prompt_upgrade);
            remainingAmount.setVisibility(View.GONE);
            remainingText.setVisibility(View.GONE);
            skipButton.setText(R.string.upgrade_limits_prompt_level1_skip_crypto_wallet);
            actionText.setVisibility(View.GONE);
        } else if (dialogType == 0 || dialogType == 1 || dialogType == 2) {
            iconView.setImageResource(R.drawable.upgrade_limist_prompt_id);
            if (dialogType == 0) {
                headerText.setText(R.string.upgrade_limits_prompt_level1_header_cashout);
                remainingText.setText(R.string.upgrade_limits_prompt_remaining_level1_cashout_text);
                remainingAmount.setVisibility(View.GONE);
                skipButton.setText(R.string.upgrade_limits_prompt_level1_skip_cashout);
                briefText.setText(R.string.upgrade_limits_prompt_level1_brief_cashout);
                actionText.setVisibility(View.GONE);
            } else if (dialogType == 1) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level1_header_cashin));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level1_skip_cashin);
                briefText.setText(R.string.upgrade_limits_prompt_level1_brief_cashin_convert);
            } else if (dialogType == 2) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level1_header_convert));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level1_skip_convert);
                briefText.setText(R.string.upgrade_limits_prompt_level1_brief_cashin_convert);
            }
            // For types 1 and 2, the remaining label is hidden and the action text is forced
            // visible to carry the cash-in or convert wording instead.
            if (dialogType == 1 || dialogType == 2) {
                remainingText.setVisibility(View.GONE);
                actionText.setVisibility(View.VISIBLE);
            }
        } else if (dialogType == 3 || dialogType == 4 || dialogType == 5) {
            // Level 2 never sets the header here, so it comes only from the period block. Type 3
            // uses the cash-out period strings there, and types 4 and 5 use the cash-in ones.
            iconView.setImageResource(R.drawable.upgrade_limist_prompt_address);
            briefText.setText(R.string.upgrade_limits_prompt_level2_brief);
            remainingText.setVisibility(View.GONE);
            if (dialogType == 3) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level2_header_cashout));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level2_skip_cashout);
            } else if (dialogType == 4) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level2_header_cashin));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level2_skip_cashin);
            } else if (dialogType == 5) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level2_header_convert));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level2_skip_convert);
            }
        } else if (dialogType == 6 || dialogType == 7 || dialogType == 8) {
            // Level 3 swaps the upgrade label to apply now. Level 1 and 2 types keep the layout's
            // own upgrade label.
            iconView.setImageResource(R.drawable.upgrade_limist_prompt_custom);
            briefText.setText(R.string.upgrade_limits_prompt_level3_brief);
            remainingText.setVisibility(View.GONE);
            if (dialogType == 6) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level3_header_cashout));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level3_skip_cashout);
            } else if (dialogType == 7) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level3_header_cashin));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level3_skip_cashin);
            } else if (dialogType == 8) {
                actionText.setText(getString(R.string.upgrade_limits_prompt_level3_header_convert));
                remainingAmount.setText(amountRemaining);
                skipButton.setText(R.string.upgrade_limits_prompt_level3_skip_convert);
            }
            upgradeButton.setText(R.string.upgrade_limits_prompt_level3_apply_now);
        }
        // Convert types share the cash-in strings. For example, type 5 with "monthly" gets the
        // cash-in monthly header, and type 3 with "daily" gets the cash-out daily one. A period
        // outside the three keys leaves the header as set above, or as inflated.
        if (dialogType == 1 || dialogType == 2 || dialogType == 4 || dialogType == 5 || dialogType == 7 || dialogType == 8) {
            if (period.equals("daily")) {
                headerText.setText(R.string.upgrade_limits_prompt_remaining_text_cashin_daily);
            } else if (period.equals("monthly")) {
                headerText.setText(R.string.upgrade_limits_prompt_remaining_text_cashin_monthly);
            } else if (period.equals("annual")) {
                headerText.setText(R.string.upgrade_limits_prompt_remaining_text_cashin_yearly);
            }
        } else if (dialogType == 3 || dialogType == 6) {
            if (period.equals("daily")) {
                headerText.setText(R.string.upgrade_limits_prompt_remaining_text_cashout_daily);
            } else if (period.equals("monthly")) {
                headerText.setText(R.string.upgrade_limits_prompt_remaining_text_cashout_monthly);
            } else if (period.equals("annual")) {
                headerText.setText(R.string.upgrade_limits_prompt_remaining_text_cashout_yearly);
            }
        }
        // Each listener gets the type by value, so changing dialogType later does not change what
        // a click does.
        upgradeButton.setOnClickListener(new UpgradeClickListener(dialogType));
        skipButton.setOnClickListener(new SkipClickListener(dialogType));
        builder.setView(dialogView);
        // The dialog has only the custom view and no builder buttons. The upgrade and skip views
        // are its only controls.
        return builder.create();
    }
}
