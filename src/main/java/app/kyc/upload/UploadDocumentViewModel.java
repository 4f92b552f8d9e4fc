/*
 * Runs one document upload at a time through the shared DocumentUploadTask. It publishes
 * UPLOADING, UPLOAD_SUCCESS or UPLOAD_FAILED through the inherited state. On success it also posts
 * a pair of the local path and the task's returned value.
 */
package app.kyc.upload;

import android.app.Application;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.auth.tasks.upload.DocumentUploadTask;

public class UploadDocumentViewModel extends StateViewModel<UploadDocumentViewModel.UploadState> {

    public final DocumentUploadTask task;
    public final MutableLiveData<Pair<String, String>> uploadResult;

    public UploadDocumentViewModel(Application application, DocumentUploadTask task) {
        super(application);
        this.task = task;
        this.uploadResult = new MutableLiveData<>();
    }

    public AuthState uploadingState() {
        return new AuthState<>(UploadState.UPLOADING);
    }

    public AuthState uploadFailedState() {
        return new AuthState<>(UploadState.UPLOAD_FAILED);
    }

    public AuthState uploadSuccessState() {
        return new AuthState<>(UploadState.UPLOAD_SUCCESS);
    }

    /**
     * The state is set before the task starts, so observers show progress right away.
     */
    public void uploadDocument(final String path) {
        setState(uploadingState());
        // The task is configured through its fields before subscribe. A second call overwrites
        // these fields on the same task instance.
        task.policyName = "verification";
        task.filePath = path;
        // Work runs on the io scheduler and callbacks run on the main thread, which setValue below
        // requires.
        task.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
            @Override
            public void onSuccess(Result.SuccessResult<String> result) {
                setState(uploadSuccessState());
                // The state is set before the result is posted, so the success message shows
                // before the listener receives the pair.
                uploadResult.setValue(new Pair<>(path, result.value));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // A failure leaves uploadResult unchanged, so the previous pair, if any, remains.
                setState(uploadFailedState());
            }
        });
    }

    @Override
    public void onCleared() {
        // Disposes the task when the view model is cleared, so callbacks stop once it is gone.
        task.dispose();
    }

    public MutableLiveData<Pair<String, String>> getUploadResult() {
        return uploadResult;
    }

    public enum UploadState {
        UPLOADING,
        UPLOAD_SUCCESS,
        UPLOAD_FAILED
    }

}
