package app.coins.core.helper.pickimage;

import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

/**
 * Supplies the read-storage rationale title and message to the base presenter, for picking a file
 * from the gallery.
 */
public class PickImageFromGalleryHelper extends BaseSnackbarPresenter {

    public PickImageFromGalleryHelper(View v) {
        super(v);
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
