/*
 * Click listener that calls SelfiePreviewActivity.requestFinish with its activity; it holds no
 * state beyond that reference.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.SelfiePreviewActivity;

public class SelfieConfirmListener implements View.OnClickListener {
    public final SelfiePreviewActivity activity;

    public SelfieConfirmListener(SelfiePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SelfiePreviewActivity.requestFinish(activity);
    }
}
