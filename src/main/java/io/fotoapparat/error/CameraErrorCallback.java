/*
 * Receives camera exceptions; NULL is a do-nothing instance for when no handling is wanted.
 */
package io.fotoapparat.error;

import io.fotoapparat.exception.camera.CameraException;

public interface CameraErrorCallback {

    CameraErrorCallback NULL = new CameraErrorCallback() {
        @Override
        public void onError(CameraException exception) {

        }
    };

    void onError(CameraException exception);

}
