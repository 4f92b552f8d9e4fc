// Stand-in for ML Kit face detection's com.google.mlkit.vision.face.FaceDetection
// (com.google.mlkit:face-detection, not served by Maven Central).
package com.google.mlkit.vision.face;

public class FaceDetection {

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
