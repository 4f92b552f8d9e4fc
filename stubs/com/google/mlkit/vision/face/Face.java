// Stand-in for ML Kit face detection's com.google.mlkit.vision.face.Face
// (com.google.mlkit:face-detection, not served by Maven Central): a detected face, its eye-open
// probabilities (null when not classified) and its head angles in degrees.
package com.google.mlkit.vision.face;

public class Face {
    private Float leftEyeOpenProbability;
    private Float rightEyeOpenProbability;
    private float headEulerAngleX;
    private float headEulerAngleY;
    private float headEulerAngleZ;

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }
}
