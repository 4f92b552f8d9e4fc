package app.kyc.upload2;

import android.app.Application;

import d.q.r_2;

import app.auth.tasks.upload.DocumentUploadTask;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;

/**
 * Uploads one image under the "verification" policy and reports the outcome as UploadState.
 */
public class IdUploadViewModel extends StateViewModel<IdUploadViewModel.UploadState> {

  public enum UploadState {
    UPLOADING,
    UPLOAD_SUCCESS,
    UPLOAD_FAILED
  }

  public DocumentUploadTask repository;
  public final r_2<d.i.m.b_2<String, String>> uploadResultLiveData;
  
  public IdUploadViewModel(Application application, DocumentUploadTask repository) {
    super(application);
    this.repository = repository;
    this.uploadResultLiveData = new r_2<>();
  }

  // On success the local file path is published together with the uploaded result.
  public void uploadImage(String filePath) {
    // Path and policy are written onto the single task before each upload, so a second call
    // replaces the first one's settings.
    this.repository.filePath = filePath;
    this.repository.policyName = "verification";
    this.repository.upload(j.e.q.b_2.a(), j.e.l.a.a.a(), new ResultCallback<String>() {
      @Override
      public void onSuccess(Result2.SuccessResult<String> successResult) {
        setState(new AuthState<>(UploadState.UPLOAD_SUCCESS));
        uploadResultLiveData.setValue(new d.i.m.b_2<>(filePath, successResult.value));
      }

      @Override
      public void onError(Result2.ErrorResult errorResult) {
        // A failure publishes nothing on uploadResultLiveData. Observers see only the state
        // change.
        setState(new AuthState<>(UploadState.UPLOAD_FAILED));
      }
    });
  }

   public r_2<d.i.m.b_2<String, String>> getUploadResult() {
     return uploadResultLiveData;
   }

  @Override
  public void onCleared() {
    this.repository.cancel();
  }

}
