/*
 * Gives BaseSnackbarPresenter the camera rationale title and message string resources, and passes
 * the given view to its constructor.
 */
package app.permission.ui;

import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

public class CameraPermissionRationale extends BaseSnackbarPresenter {


    public CameraPermissionRationale(View v) {
        super(v);
    }

    @Override
    public int getMessageResId() {
        return R.string.permission_camera_rationale_content;
    }

    @Override
    public int getTitleResId() {
        return R.string.permission_camera_rationale_header;
    }
}
