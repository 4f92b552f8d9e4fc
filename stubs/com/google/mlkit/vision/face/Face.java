// Stand-in for ML Kit face detection's com.google.mlkit.vision.face.Face
// (com.google.mlkit:face-detection, not served by Maven Central): a detected face, its eye-open
// probabilities (null when no eye was found) and its head angles in degrees.
package com.google.mlkit.vision.face;

public class Face {
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final float headEulerAngleX;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;

    Face(Float leftEyeOpenProbability, Float rightEyeOpenProbability, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ) {
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
    }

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
