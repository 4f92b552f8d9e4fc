/*
 * Gives BaseSnackbarPresenter the contacts rationale title and message string resources, and
 * passes the given view to its constructor.
 */
package app.permission.ui;

import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

public class ContactPermissionRationale extends BaseSnackbarPresenter {


    public ContactPermissionRationale(View view) {

        super(view);
    }

    @Override
    public int getMessageResId() {
        return R.string.permission_contact_rationale_content;
    }

    @Override
    public int getTitleResId() {
        return R.string.permission_contact_rationale_header;
    }
}
