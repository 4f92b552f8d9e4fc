package app.coins.core.kyc.refresher.supportingdocument;

import android.app.Application;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.auth.tasks.upload.DocumentUploadTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.coins.core.base.data.Resource;
import app.di.AppModule;
import app.network.api.reward.PolicyApi;

import com.braletix.coinsapp.MainApplication;

/**
 * Uploads the KYC refresher's supporting document under the "verification" policy. The upload's
 * progress goes out as a Resource with an UploadStatus; a finished upload also publishes the pair
 * (local file path, uploaded file URL).
 */
public class UploadSupportingDocumentViewModel extends AndroidViewModel {

    public enum UploadStatus {
        UPLOADING,
        UPLOAD_SUCCESS,
        UPLOAD_FAILED
    }

    public final DocumentUploadTask uploadTask;
    public final MutableLiveData<Pair<String, String>> uploadedImage = new MutableLiveData<>();
    public final MutableLiveData<Resource<String>> uploadStatus = new MutableLiveData<>();

    public UploadSupportingDocumentViewModel(Application application) {
        super(application);
        AppModule appModule = ((MainApplication) application).getClientFactory();
        this.uploadTask = new DocumentUploadTask(appModule.buildApiRetrofit(appModule.networkModule).create(PolicyApi.class));
    }

    public LiveData<Pair<String, String>> getUploadedImage() {
        return uploadedImage;
    }

    public LiveData<Resource<String>> getUploadStatus() {
        return uploadStatus;
    }

    public void uploadImage(final String filePath) {
        uploadTask.cancel();
        uploadTask.filePath = filePath;
        uploadTask.policyName = "verification";
        uploadStatus.setValue(Resource.<String>of(UploadStatus.UPLOADING, filePath));
        uploadTask.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<String>() {
            @Override
            public void onSuccess(Result.SuccessResult<String> successResult) {
                uploadedImage.setValue(new Pair<>(filePath, successResult.value));
                uploadStatus.setValue(Resource.of(UploadStatus.UPLOAD_SUCCESS, successResult.value));
            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                uploadStatus.setValue(Resource.<String>error(UploadStatus.UPLOAD_FAILED, errorResult.getMessage()));
            }
        });
    }

    @Override
    protected void onCleared() {
        uploadTask.cancel();
    }
}
