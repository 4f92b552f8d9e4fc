/*
 * Gives BaseSnackbarPresenter the read-storage rationale title and message string resources, and
 * passes the given view to its constructor.
 */
package app.permission.ui;

import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

public class ReadStorageRationale extends BaseSnackbarPresenter {


    public ReadStorageRationale(View view) {

        super(view);
    }

    @Override
    public int getMessageResId() {
        return R.string.permission_read_external_rationale_content;
    }

    @Override
    public int getTitleResId() {
        return R.string.permission_read_external_rationale_header;
    }
}
