/*
 * Gives BaseSnackbarPresenter the write-storage rationale title and message string resources, and
 * passes the given view to its constructor.
 */
package app.permission.ui;

import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

public class WriteStorageRationale extends BaseSnackbarPresenter {


    public WriteStorageRationale(View v) {

        super(v);
    }

    @Override
    public int getMessageResId() {
        return R.string.permission_write_external_rationale_content;
    }

    @Override
    public int getTitleResId() {
        return R.string.permission_write_external_rationale_header;
    }
}
