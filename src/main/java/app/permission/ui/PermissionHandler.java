/*
 * Supplies a permission's current state, the request action and the grant callback.
 */
package app.permission.ui;

public interface PermissionHandler {
    void onGranted();

    PermissionState getPermissionState();

    void requestPermission();
}
