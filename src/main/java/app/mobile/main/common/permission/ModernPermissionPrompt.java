package app.mobile.main.common.permission;

import android.view.View;

import app.widget.BaseSnackbarPresenter;

import asia.coins.mobile.R;

/**
 * Supplies the write-storage rationale title and message to the base presenter (runtime
 * permissions, where saving an image asks for write access).
 */
public class ModernPermissionPrompt extends BaseSnackbarPresenter {

    public ModernPermissionPrompt(View v) {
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
