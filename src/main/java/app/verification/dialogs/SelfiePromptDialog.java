/*
 * Prompts a user who is not yet verified for a selfie and runs the capture. showSelfiePrompt picks
 * a message mode from the session and adds the dialog. Taking a selfie goes through a
 * PermissionController built in onStart, and the capture itself is started through its onGranted
 * callback. A successful capture returns in onActivityResult, marks the selfie pending on
 * AppSession and replaces this prompt with a ResultPromptDialog on the long KYC success layout.
 * That dialog's LongKycSuccessListener hands the confirm to this dialog's listener. Skip closes
 * the prompt and calls the listener's onDismiss.
 */
package app.verification.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.SelfieVerificationActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import wallet.util.WalletUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.mobile.core.account.AppSession;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;

import com.segment.analytics.Analytics;

public class SelfiePromptDialog extends DialogFragment {

    /**
     * Shared with LongKycSuccessListener, which calls its onConfirm once the success prompt is
     * confirmed.
     */
    public ResultPromptDialog.ResultPromptListener listener;
    public PermissionController presenter;
    public View view;

    /**
     * With a null session, nothing is shown and the listener is never called. A session that is
     * not fully unverified skips the prompt and confirms at once, so listener must be non-null in
     * that case.
     */
    public static void showSelfiePrompt(final FragmentActivity activity, AppSession session,
                                        ResultPromptDialog.ResultPromptListener listener) {
        if (session != null) {
            boolean unverified = session.isFullyUnverified(activity);
            if (unverified) {
                int mode;
                // Checked in order: a rejected selfie wins (22), then a Facebook id that is
                // non-empty after trimming (21), otherwise 20. A user with both a rejected selfie
                // and a Facebook id therefore gets mode 22, and onCreateDialog maps each mode to
                // its message.
                if (session.isSelfieRejected(activity)) {
                    mode = 22;
                } else if (!session.getFacebookId(activity).trim().isEmpty()) {
                    mode = 21;
                } else {
                    mode = 20;
                }
                SelfiePromptDialog dialog = new SelfiePromptDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("mode", mode);
                dialog.setArguments(bundle);
                dialog.setListener(listener);

                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.add(FragmentTransaction.TRANSIT_NONE, dialog, "selfie");
                ft.commit();
            } else {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that arrive after the activity is gone or finishing are dropped, so no dialog is
        // added to a finishing activity.
        if (!isActive()) return;

        // 2 is the selfie capture started in launchSelfieActivity
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                AppSession.getInstance().selfiePending = true;
                ResultPromptDialog newDialog = ResultPromptDialog.newInstance(R.layout.fragment_long_kyc_success);
                LongKycSuccessListener confirmListener = new LongKycSuccessListener(this, newDialog);
                newDialog.setListener(confirmListener);
                Analytics tracker = Analytics.with(getActivity());
                tracker.track("Success_User Views Prompt", null, null);
                // The success dialog is added through this fragment's manager before dismiss
                // removes this fragment. Request code 2 closes the prompt whether or not the
                // capture succeeded.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(FragmentTransaction.TRANSIT_NONE, newDialog, "long-kyc-success");
                ft.commit();
            }
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Analytics.with(getContext()).screen(null, SelfiePromptDialog.class.getSimpleName(), null, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_selfie_prompt, null);

        TextView msg = (TextView) view.findViewById(R.id.message);
        Button takeSelfie = (Button) view.findViewById(R.id.takeSelfieButton);
        TextView viewInstruction = (TextView) view.findViewById(R.id.seeHow);
        TextView skip = (TextView) view.findViewById(R.id.skip);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mode")) {
                int mode = bundle.getInt("mode");
                // Unknown modes, or arguments without a mode, keep the layout's default message
                // and instruction visibility.
                switch (mode) {
                    case 20:
                        msg.setText("To use this feature, please take a quick selfie");
                        viewInstruction.setVisibility(View.GONE);
                        break;
                    case 21:
                        msg.setText("All Examplepay customers must now take a selfie to use our wallet services.");
                        viewInstruction.setVisibility(View.GONE);
                        break;
                    case 22:
                        msg.setText("We could not approve your selfie. Please send us a clear selfie picture.");
                        viewInstruction.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

        takeSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    // presenter is built in onStart, so it exists once the dialog is showing.
                    presenter.checkPermission();
                }
            }
        });

        viewInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    Intent cameraIntent = new Intent(getActivity(), VerificationActivity.class);
                    cameraIntent.putExtra("pin", AppSession.getInstance().pin);
                    // Opens the instructions screen with request code 0, which onActivityResult
                    // ignores, and closes the prompt right away.
                    startActivityForResult(cameraIntent, 0);
                    dismiss();
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's onDismiss runs even when the activity is finishing and the
                // dismiss is skipped.
                if (isActive()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so view is already inflated for
        // CameraPermissionRationale. Each start builds a fresh controller, and onStop detaches it
        // from its permissions source.
        presenter = new PermissionController(new CameraPermissionRationale(view), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission(getActivity());
            }

            @Override
            public void onGranted() {
                launchSelfieActivity();
            }

            @Override
            public void requestPermission() {
                // Request code 1 is the camera permission request; onGranted is where the capture
                // is launched.
                WalletUtils.requestCameraPermission(getActivity(), 1);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.permissions.removeListener(presenter);
    }

    /**
     * Request code 2 must match the check in onActivityResult. The pin from AppSession is passed
     * along with a flag that shows the instruction dialog.
     */
    public final void launchSelfieActivity() {
        Intent intent = new Intent(getActivity(), SelfieVerificationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("show_instruction_dialog", true);
        startActivityForResult(intent, 2);
    }

    public void setListener(ResultPromptDialog.ResultPromptListener listener) {
        this.listener = listener;
    }

    /**
     * Guards UI actions and results: returns false when the fragment is detached or the host
     * activity is finishing.
     */
    public final boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing();
    }
}
