/*
 * Uploads one chosen image through a DocumentUploadTask and reports the outcome through
 * UploadState and a LiveData. A success publishes a pair of the local file path and the string
 * returned by the upload. A failure only changes the state and leaves the last published pair in
 * place. Clearing the view model cancels the task.
 */
package app.kyc.upload2;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;
import androidx.core.util.Pair;

import app.auth.tasks.upload.DocumentUploadTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;

public class IdUploadViewModel extends StateViewModel<IdUploadViewModel.UploadState> {

  public enum UploadState {
    UPLOADING,
    UPLOAD_SUCCESS,
    UPLOAD_FAILED
  }

  public DocumentUploadTask repository;
  public final MutableLiveData<Pair<String, String>> uploadResultLiveData;
  
  public IdUploadViewModel(Application application, DocumentUploadTask repository) {
    super(application);
    this.repository = repository;
    this.uploadResultLiveData = new MutableLiveData<>();
  }

  // On success the local file path is published together with the uploaded result.
  public void uploadImage(String filePath) {
    // The task is held across calls, so each upload overwrites the path and the "verification"
    // policy before executing; both have to be set before execute runs.
    this.repository.filePath = filePath;
    this.repository.policyName = "verification";
    this.repository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
      @Override
      public void onSuccess(Result.SuccessResult<String> successResult) {
        setState(new AuthState<>(UploadState.UPLOAD_SUCCESS));
        uploadResultLiveData.setValue(new Pair<>(filePath, successResult.value));
      }

      @Override
      public void onError(Result.ErrorResult errorResult) {
        setState(new AuthState<>(UploadState.UPLOAD_FAILED));
      }
    });
  }

   public MutableLiveData<Pair<String, String>> getUploadResult() {
     return uploadResultLiveData;
   }

  @Override
  public void onCleared() {
    this.repository.cancel();
  }

}
