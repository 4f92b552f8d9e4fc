/*
 * Uploads three selfie photos from the app's photos directory and sends their URLs for
 * verification. It can also read back the latest verification status. submitSelfies calls
 * uploadPhotos, which uploads pic1, pic2 and pic3 in order through uploadPhoto and stops at the
 * first failure. Each successful upload stores its URL in the next slot of photoUrls. On failure,
 * errorText holds a message to show the user and errorMessage the raw exception text.
 * fetchSelfieStatus records selfieId and rejectComment from the first listed verification.
 */
package app.account;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import app.auth.ExchangeDetails;
import wallet.util.WalletUtils;

public class SelfieUploader {
    /**
     * The index of the next free slot in photoUrls, which has three slots. uploadPhotos resets it
     * to 0.
     */
    public int photoCount = 0;
    public String[] photoUrls = new String[3];

    public String selfieId;
    public String rejectComment;
    public String errorMessage;
    public String errorText = "Upload failed";

    public boolean regularKycRefresh;

    public final boolean uploadPhoto(String path) {
        boolean isSuccess = false;
        ExchangeDetails uploader = new ExchangeDetails();
        try {
            // A blank or missing session token makes the upload return false without sending
            // anything.
            if (AppSession.getInstance().token != null && !AppSession.getInstance().token.trim().equals("")) {
                // Asks for an upload policy, which supplies bucketUrl, formData and key for the
                // form upload that follows.
                if (uploader.requestUploadPolicy("file.jpg", "verification")) {
                    // Reset so that only this upload's HTTP status is checked.
                    uploader.statusCode = 0;
                    String result = uploader.uploadForm(uploader.bucketUrl, uploader.formData, path);
                    if (result != null) {
                        // The stored URL is bucketUrl + "/" + key. Success needs status exactly
                        // 200, so a 204 counts as a failure.
                        uploader.uploadPath = uploader.bucketUrl + "/" + uploader.key;
                        if (uploader.statusCode == 200) {
                            isSuccess = true;
                        }
                    }
                    else {
                        uploader.uploadPath = null;
                    }
                }
            }
        } catch (Exception e) {
            WalletUtils.reportException(e);
            e.printStackTrace();
        }

        if (isSuccess) {
            // Only successful uploads take a slot, so photoCount always equals the number of URLs
            // stored.
            photoUrls[photoCount] = uploader.uploadPath;
            photoCount++;
        }
        return isSuccess;
    }

    public final boolean uploadPhotos(Context context) {
        File dir = new File(context.getFilesDir(), "photos");
        String path1 = new File(dir, "pic1.jpg").getAbsolutePath();
        String path2 = new File(dir, "pic2.jpg").getAbsolutePath();
        String path3 = new File(dir, "pic3.jpg").getAbsolutePath();

        // Starting again from slot 0 lets a retry overwrite the URLs from an earlier attempt.
        photoCount = 0;
        boolean isSuccess = uploadPhoto(path1);
        // Each photo is uploaded only if the previous one succeeded. If pic2 fails, pic3 is never
        // tried and photoCount stays 1.
        if (isSuccess) {
            isSuccess = uploadPhoto(path2);
            if (isSuccess) {
                isSuccess = uploadPhoto(path3);
            }
        }
        return isSuccess;
    }

    public boolean submitSelfies(Context context) {
        try {
            boolean isSuccess = uploadPhotos(context);
            if (isSuccess) {
                JSONObject data = new JSONObject();
                JSONArray photos = new JSONArray();
                // This runs only after all three uploads succeeded, so each of the three slots
                // holds a URL.
                for (int i = 0; i < photoUrls.length; i++) {
                    JSONObject photoData = new JSONObject();
                    photoData.put("document_image_url", photoUrls[i]);
                    photos.put(photoData);
                }
                data.put("selfies", photos);

                // The refresh flag is added only when regularKycRefresh is set.
                if (regularKycRefresh)
                    data.put("flag", "regular_kyc_refresh");

                // Posts the JSON with the token from getToken(context). An error response arrives
                // as ErrorResponseException.
                String result = HttpClient.postJson("https://api.exchange.example/v3/selfie-verifications/",
                        data, AppSession.getInstance().getToken(context));
            }
            else {
                return false;
            }
        }
        catch (ErrorResponseException error) {
            this.errorMessage = error.getMessage();
            this.errorText = "";
            WalletUtils.reportException(error);
            error.printStackTrace();
            try {
                // The error body is read as JSON whose "errors" maps each field to an array of
                // messages. The first message of the first key becomes errorText, so
                // {"errors":{"selfies":["Too blurry"]}} gives "Too blurry".
                JSONObject result = new JSONObject(error.getMessage());
                JSONObject errors = result.getJSONObject("errors");
                Iterator keys = errors.keys();
                if (keys.hasNext()) {
                    String key = (String)keys.next();
                    String message = errors.getJSONArray(key).getString(0);
                    errorText = message;
                    return false;
                }
                else {
                    errorText = "Upload Failed. Please try again.";
                    // no field errors: fall back to the status-based message below
                    throw new Exception();
                }
            }
            catch (Exception error2) {
                // A body that fails to parse also ends up here. Status 403 gets a connection
                // message, and every other status the generic retry message.
                if (error.getStatusCode() == 403) {
                    errorText = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                }
                else {
                    errorText = "Upload Failed. Please try again.";
                }
                error2.printStackTrace();
                WalletUtils.reportException(error2);
            }
            return false;
        }
        catch (Exception error) {
            // Any other failure, including one while building the JSON, gets the generic message
            // and keeps the raw text in errorMessage.
            WalletUtils.reportException(error);
            error.printStackTrace();
            errorMessage = error.getMessage();
            errorText = "Upload Failed. Please try again.";
            return false;
        }
        // Reached only when all three uploads and the post succeeded.
        return true;
    }

    public String fetchSelfieStatus(Context context) throws ErrorResponseException, IOException, JSONException {
        String result = HttpClient.getText(
                "https://api.exchange.example/v3/selfie-verifications/?per_page=100",
                AppSession.getInstance().getToken(context));
        JSONObject data = new JSONObject(result);
        JSONArray items = data.getJSONArray("selfie-verifications");
        // With no verifications on record, the status is the text "none".
        if (items.length() == 0) {
            return "none";
        }
        else {
            // The first item in the list is taken as the current verification. A missing id or
            // status throws to the caller, while a missing reject comment gives "".
            JSONObject item = items.getJSONObject(0);
            selfieId = item.getString("id");
            rejectComment = item.optString("reject_comment_content");
            return item.getString("status");
        }
    }

}
