/*
 * Asks the API for an upload policy for policyName and filePath and copies each policy form field
 * into a text part. It adds the file as a "file.jpg" image part and uploads to the policy's bucket
 * URL. It then emits the file's URL, built from the bucket URL and the form's "key" field. The
 * performance trace starts when createObservable is called, which is before subscription, and
 * stops only when the upload completes.
 */
package app.auth.tasks.upload;

import app.base.task.BaseRequest;
import app.network.api.reward.PolicyApi;
import app.perf.PerfTrace;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.json.JSONObject;

public class DocumentUploadTask extends BaseRequest<String> {

    public final PerfTrace uploadTrace;
    public final PolicyApi api;
    public String filePath;
    public String fileUrl;
    public String policyName;

    public DocumentUploadTask(PolicyApi api) {

        this.api = api;
        this.uploadTrace = PerfTrace.create("DocumentUpload.UploadTime");
    }

    @Override
    public Observable<String> createObservable() {
        uploadTrace.start();
        return api.getUploadPolicy(true, policyName, filePath).flatMap(policy -> {
            JsonObject field = policy.getFormData();
            // A policy without form data or without "key" fails the stream, because the file URL
            // depends on that key.
            if (field != null && field.has("key")) {

                // Copy the policy's form fields into multipart parts
                Map<String, RequestBody> partMap = new HashMap<>();
                JSONObject object = new JSONObject(field.toString());
                for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    partMap.put(key, RequestBody.create(MediaType.parse("text/plain"), object.getString(key)));
                }

                MultipartBody.Part file = MultipartBody.Part.createFormData("file","file.jpg",RequestBody.create(MediaType.parse("image/*"), new File(filePath)));
                // A bucket URL B and key K give "B/K"; fileUrl is also kept on the task after
                // emission.
                fileUrl = policy.getBucketUrl() + "/" + object.get("key");
                // The upload stream ends without a value, so andThen emits fileUrl only after a
                // successful upload; an error skips both the trace stop and the URL.
                return api.uploadFile(policy.getBucketUrl(), partMap, file).doOnComplete(() -> uploadTrace.stop()).andThen(Observable.just(fileUrl));
            } else {
                throw new Exception("Unable to get form data. Please try again");
            }
        });
    }

}
