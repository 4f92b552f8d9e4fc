/*
 * Wraps a camera error callback so its onError runs on the main thread. A report raised on the
 * main looper is delivered at once, and reports from other threads are posted to one shared
 * main-thread handler.
 */
package io.fotoapparat.error;

import android.os.Handler;
import android.os.Looper;

import io.fotoapparat.exception.camera.CameraException;

public class Callbacks {

    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    public static CameraErrorCallback onMainThread(final CameraErrorCallback errorCallback) {
        return new CameraErrorCallback() {

            @Override
            public void onError(final CameraException exception) {

                // Comparing loopers skips the post when already on the main thread, so delivery
                // there stays synchronous.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    errorCallback.onError(exception);
                } else {
                    MAIN_THREAD_HANDLER.post(new Runnable() {

                        @Override
                        public void run() {
                            errorCallback.onError(exception);
                        }
                    });
                }

            }
        };
    }


}
