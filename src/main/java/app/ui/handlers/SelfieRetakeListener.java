/*
 * Click listener that calls SelfiePreviewActivity.requestUpload with its activity; it holds no
 * state beyond that reference.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.SelfiePreviewActivity;

public class SelfieRetakeListener implements View.OnClickListener {
    public final SelfiePreviewActivity activity;

    public SelfieRetakeListener(SelfiePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SelfiePreviewActivity.requestUpload(activity);
    }
}
