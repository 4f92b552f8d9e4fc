package app.coins.core.helper.pickimage;

import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;

/**
 * A PermissionHandler for picking an image (camera or gallery): screens implement the
 * image-picking names, and PermissionController reaches them through the handler methods.
 */
public abstract class PickImageCallback implements PermissionHandler {

    public abstract void onPermissionGranted();

    public abstract PermissionState getPermissionStatus();

    @Override
    public void onGranted() {
        onPermissionGranted();
    }

    @Override
    public PermissionState getPermissionState() {
        return getPermissionStatus();
    }
}
