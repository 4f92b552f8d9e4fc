/*
 * Click handler that forwards any click to SelfiePreviewActivity's static requestUpload, passing
 * the activity it was built with.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.SelfiePreviewActivity;

public class SelfiePreviewClickListener implements View.OnClickListener {

    public final SelfiePreviewActivity activity;

    public SelfiePreviewClickListener(SelfiePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SelfiePreviewActivity.requestUpload(activity);
    }
}
