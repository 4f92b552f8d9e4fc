/*
 * Lets a task report its start, progress as an int percent, and an error, cancel or completion
 * outcome.
 */
package app.ssl;

public interface TaskCallback {

    void onStart();

    void onProgress(int percent);

    void onError();

    void onCancel();

    void onComplete();
}
