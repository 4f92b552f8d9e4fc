/*
 * Decides between granting, showing the rationale and asking for a permission from the state
 * reported by a PermissionHandler. The constructor registers the controller as a listener on the
 * presenter, so presenters such as FacebookPermissionRationale can reach its handler.
 * checkPermission starts the flow, onPermissionResult follows the system dialog, and ensureGranted
 * only reports.
 */
package app.permission.ui;

import com.google.android.material.snackbar.Snackbar;

import app.widget.BaseSnackbarPresenter;
import app.widget.SnackbarContract;

public class PermissionController implements SnackbarContract.Listener {
    public final SnackbarContract permissions;
    public final PermissionHandler handler;

    public PermissionController(SnackbarContract permissions, PermissionHandler handler) {
        this.permissions = permissions;
        this.handler = handler;
        // Registering here ties the listener's life to the controller; each new controller adds
        // one more listener to the same presenter.
        this.permissions.addListener(this);
    }


    /**
     * Each of the three states leads to exactly one action: CAN_ASK_PERMISSION goes straight to
     * the system request, without a rationale first.
     */
    public void checkPermission() {
        PermissionState state = this.handler.getPermissionState();
        if (state == PermissionState.PERMISSION_GRANTED) {
            handler.onGranted();
        } else if (state == PermissionState.SHOULD_SHOW_PERMISSION_RATIONALE) {
            permissions.showSnackbar();
        } else if (state == PermissionState.CAN_ASK_PERMISSION) {
            handler.requestPermission();
        }

    }

    /**
     * After the system permission dialog: acts on a grant, otherwise shows the rationale when the
     * system allows it. It never asks again, so a permanent refusal cannot loop.
     */
    public void onPermissionResult() {
        PermissionState state = this.handler.getPermissionState();
        if (state == PermissionState.PERMISSION_GRANTED) {
            handler.onGranted();
        } else if (state == PermissionState.SHOULD_SHOW_PERMISSION_RATIONALE) {
            permissions.showSnackbar();
        }
    }

    /**
     * Never requests the permission; if it is not granted it shows the presenter's message for a
     * long snackbar on the presenter's view, so permissions must be a BaseSnackbarPresenter or the
     * cast fails.
     */
    public void ensureGranted() {
        if (this.handler.getPermissionState() == PermissionState.PERMISSION_GRANTED) {
            this.handler.onGranted();
        } else {
            BaseSnackbarPresenter baseSnackbarPresenter = (BaseSnackbarPresenter) permissions;
            int contentResId = baseSnackbarPresenter.getMessageResId();

            Snackbar.make(baseSnackbarPresenter.view, contentResId, Snackbar.LENGTH_LONG).show();
        }
    }


}
