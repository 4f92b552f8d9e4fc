/*
 * Judges a selfie from a face detection result and stores the verdict on the activity's
 * VerificationDecision, then asks the activity for the matching validation state. It first
 * requires exactly one face. It then checks eye openness and head angles against the decision's
 * EyeSettings, appending each measured value to the decision log.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.SelfiePreviewActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import kyc.status.model.EyeSettings;
import kyc.status.model.VerificationDecision;
import com.google.mlkit.vision.face.Face;

import java.util.List;

public class SelfieFaceCheckListener implements OnSuccessListener {
    public final SelfiePreviewActivity activity;
    public SelfieFaceCheckListener(SelfiePreviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(Object result) {
        List<Face> faces = (List<Face>) result;
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // Face count check
        VerificationDecision decision = activity.selfieValidator;
        int faceCount = faces.size();
        // For example, two detected faces log "[faceCount: 2]" and set "too_many_faces", which
        // skips the pose checks below.
        decision.log.append(String.format("[faceCount: %d]", faceCount));
        if (faceCount == 0) {
            decision.status = "no_face";
        } else if (faceCount > 1) {
            decision.status = "too_many_faces";
        } else {
            decision.status = "ok";
        }

        // Eye status and Head Position check
        if(activity.selfieValidator.status.equals("ok")) {
            Face face = faces.get(0);

            // A missing eye probability counts as 0. Probabilities are scaled to 0–100 so they
            // compare with settings.eye; for example, 0.85 becomes 85.
            float rightEye = (face.getRightEyeOpenProbability() != null) ? face.getRightEyeOpenProbability() * 100 : 0;
            float leftEye = (face.getLeftEyeOpenProbability() != null) ? face.getLeftEyeOpenProbability() * 100 : 0;

            float headRotation = face.getHeadEulerAngleY();
            float headTilt = face.getHeadEulerAngleZ();
            float headUpDown = face.getHeadEulerAngleX();

            decision.log.append(String.format("[%s]",
                    String.format("rightEye: %f, leftEye: %f, headRotation: %f, headTilt: %f, headUpDown: %f",
                            rightEye, leftEye, headRotation,
                            headTilt, headUpDown)));

            EyeSettings settings = decision.settings;
            String status;
            // Each later check runs only while settings.matchesStatus accepts the status from the
            // step before; otherwise that status is kept. The eye check runs only when "ok"
            // matches, and is otherwise treated as "ok".
            if (settings.matchesStatus("ok")) {
                status = rightEye >= settings.eye && leftEye >= settings.eye ? "ok" : "eye_closed";
            } else {
                status = "ok";
            }
            if (settings.matchesStatus(status)) {
                // Rotation and tilt are compared by absolute value. Up/down must fall within both
                // bounds.
                status = Math.abs(headRotation) <= settings.rotation ? "ok" : "head_rotated";
            }
            if (settings.matchesStatus(status)) {
                status = Math.abs(headTilt) <= settings.tilt ? "ok" : "head_titled";
            }
            // For example, a headUpDown of 12 with bounds of -10 and 10 gives "head_up_down".
            decision.status = settings.matchesStatus(status)
                    ? (headUpDown >= settings.minUpDownAngle && headUpDown <= settings.maxUpDownAngle ? "ok" : "head_up_down")
                    : status;
        }

        // The final status is passed on whether or not exactly one face was found.
        SelfiePreviewActivity.requestValidationState(activity, activity.selfieValidator.status);
    }
}
