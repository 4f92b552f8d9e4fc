// Stand-in for ML Kit face detection's com.google.mlkit.vision.face.FaceDetector
// (com.google.mlkit:face-detection, not served by Maven Central). The face model ships only with the
// real library, so no face can be detected: each task fails, as the real detector's do while its model
// is unavailable.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class FaceDetector {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forException(new Exception("Face detection model is not available"));
    }
}
