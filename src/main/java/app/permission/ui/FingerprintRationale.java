package app.permission.ui;

import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

/**
 * Gives BaseSnackbarPresenter the fingerprint rationale title and message string resources, and
 * passes the given view to its constructor.
 */
public class FingerprintRationale extends BaseSnackbarPresenter {


    public FingerprintRationale(View view) {
        super(view);
    }

    @Override
    public int getMessageResId() {
        return R.string.permission_use_fingerprint_rationale_content;
    }

    @Override
    public int getTitleResId() {
        return R.string.permission_use_fingerprint_rationale_header;
    }
}
