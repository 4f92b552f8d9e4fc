/*
 * Keeps a progress listener and an attempt limit that starts at 5; the interactor argument is not
 * kept.
 */
package app.kyc.userinfo;

import app.network.callback.Callbacks;

public class ProgressTracker {

    public ProgressListener listener;

    public int maxAttempts;

    public ProgressTracker(ProgressListener listener, Callbacks interactor) {
        this.listener = listener;
        maxAttempts = 5;
    }
}
