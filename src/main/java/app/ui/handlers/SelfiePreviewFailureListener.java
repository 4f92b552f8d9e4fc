/*
 * Failure listener for a Play services task on the selfie preview screen. It closes the progress
 * dialog if it is showing and the activity isn't finishing, then sets the validator status to
 * "validation_error" and shows that state.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.SelfiePreviewActivity;
import com.google.android.gms.tasks.OnFailureListener;

public class SelfiePreviewFailureListener implements OnFailureListener {
    public final SelfiePreviewActivity activity;

    public SelfiePreviewFailureListener(SelfiePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception) {
        if(activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.selfieValidator.status = "validation_error";
        activity.showValidationState(activity.selfieValidator.status);
    }
}
