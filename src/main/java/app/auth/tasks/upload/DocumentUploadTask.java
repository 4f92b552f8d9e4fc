package app.auth.tasks.upload;

import app.base.task.BaseRequest;
import app.network.api.reward.PolicyApi;
import app.perf.PerfTrace;

import f.l.c.s_2;

import j.e.f_2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import o.d0;
import o.v;
import o.w;

import org.json.JSONObject;

/**
 * Fetches an upload policy, posts the file to the policy's bucket and emits the resulting file
 * URL. filePath and policyName must be set before createObservable is called.
 */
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
    public f_2<String> createObservable() {
        // The trace starts when the chain is built, not when it is subscribed to, and it is
        // stopped only after a completed upload.
        uploadTrace.start();
        return api.getUploadPolicy(true, policyName, filePath).h(policy -> {
            s_2 field = policy.getFormData();
            // Without a key in the form data there is no file URL to build, so the chain fails.
            if (field != null && field.a.containsKey("key")) {

                // Copy the policy's form fields into multipart parts
                Map<String, d0> partMap = new HashMap<>();
                // Every form field is sent unchanged as a text/plain part alongside the file.
                JSONObject object = new JSONObject(field.toString());
                for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    partMap.put(key, d0.a(v.b("text/plain"), object.getString(key)));
                }

                // The part is always named "file" with the filename "file.jpg", whatever the local
                // file is called.
                w.b_2 file = w.b_2.a("file","file.jpg",d0.a(v.b("image/*"), new File(filePath)));
                // Bucket B and key docs/1.jpg give B/docs/1.jpg, which is emitted once the upload
                // completes.
                fileUrl = policy.getBucketUrl() + "/" + object.get("key");
                return api.uploadFile(policy.getBucketUrl(), partMap, file).a(() -> uploadTrace.stop()).a(j.e.f_2.d(fileUrl));
            } else {
                throw new Exception("Unable to get form data. Please try again");
            }
        });
    }

}
