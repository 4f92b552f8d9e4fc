/*
 * Tells a user that a selfie is needed and runs the same permission-then-capture sequence as
 * SelfiePromptDialog. The action button logs an analytics event and asks the PermissionController
 * built in onStart to check the camera permission; onGranted launches SelfieVerificationActivity
 * with request code 2. On a successful result the dialog closes. If the listener's WalletsFragment
 * came from the underage short ID flow, that fragment then shows its underage success dialog. The
 * close button only logs an event and dismisses.
 */
package app.verification.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.SelfieVerificationActivity;

import wallet.util.WalletUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;
import app.config.LocaleUtils;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.ui.handlers.WalletSessionListener;
import app.ui.handlers.WalletsFragment;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

/**
 * Asks for a selfie, checks camera permission through PermissionController, and records a
 * successful capture on AppSession.
 */
public class SelfieRequiredDialog extends DialogFragment {

    /**
     * Declares no methods and works only as a type tag; onActivityResult casts it to
     * WalletSessionListener to reach the wallets fragment.
     */
    public interface SelfieRequiredListener {

    }

    /**
     * When set, this must be a WalletSessionListener with a non-null walletsFragment, or a
     * successful capture throws in onActivityResult.
     */
    public SelfieRequiredListener listener;
    public PermissionController presenter;
    public View view;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isActive()) return;
        // 2 is the selfie capture started in launchSelfieActivity
        if (requestCode == 2) {
            // A cancelled or failed capture leaves the dialog open and the session untouched.
            if (resultCode == Activity.RESULT_OK) {
                AppSession.getInstance().selfiePending = true;
                dismiss();
                // Without a listener, the capture is still recorded on AppSession but no follow-up
                // dialog appears.
                if (listener != null) {

                    WalletsFragment walletsFragment = ((WalletSessionListener) listener).walletsFragment;
                    if (walletsFragment.fromShortIdVerifUnderage) {
                        walletsFragment.showUnderageSuccessDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Refreshes the locale before onCreateDialog inflates fragment_needs_selfie.
        LocaleUtils.refreshLocale(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.fragment_needs_selfie, null);
        Button actionButton = (Button) view.findViewById(R.id.action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    Analytics tracker = Analytics.with(getActivity());
                    Properties params = new Properties();
                    params.put("action", "User Clicks Take Selfie");
                    // Both buttons log the same event name and differ only in the "action"
                    // property.
                    tracker.track("ID Success_Selfie Prompt", params, null);

                    presenter.checkPermission();
                }
            }
        });


        View close = view.findViewById(R.id.close);
        // The close view is optional in the layout; without it, the dialog closes only by
        // cancelling or by a successful capture.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isActive()) {
                        Analytics tracker = Analytics.with(getActivity());
                        Properties params = new Properties();
                        params.put("action", "User Clicks Later");
                        tracker.track("ID Success_Selfie Prompt", params, null);
                        dismiss();
                    }
                }
            });
        }
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so view is inflated for CameraPermissionRationale; a
        // fresh controller replaces the previous one on each start.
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
                // Request code 1 matches the camera permission request in SelfiePromptDialog.
                WalletUtils.requestCameraPermission(getActivity(), 1);
            }
        });
    }

    public final void launchSelfieActivity() {
        Intent intent = new Intent(getActivity(), SelfieVerificationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("show_instruction_dialog", true);
        // Request code 2 is the value onActivityResult checks for.
        startActivityForResult(intent, 2);
    }

    public void setListener(SelfieRequiredListener listener) {
        this.listener = listener;
    }

    public final boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing();
    }
}
