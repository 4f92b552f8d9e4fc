/*
 * update builds a request body from the verification's full JSON with the changed fields on top,
 * posts it, and applies the changes to the verification only on success. submit posts an empty
 * body to the complete endpoint. Both call onStart on the caller's thread, run the request on a
 * new thread, and post onSuccess or onError through mainHandler. toApiError turns any failure into
 * an ApiError; the same conversion serves OptionsClient.
 */
package com.braletix.asia.coinslibrary.kyc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.ApiError;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * Saves the short identity verification's answers step by step and completes it at the end. Each
 * request runs on a background thread; callbacks are answered on the main thread.
 */
public class VerificationClient {

    public static final String VERIFICATIONS_URL = "https://api.wallet.example/v4/identity-verifications/";
    public static final String COMPLETE_URL = "https://api.wallet.example/v4/identity-verifications/complete/";

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VerificationClient(Context context) {
        this.context = context;
    }

    /**
     * Copies the fields (JSON names, as ShortIdentityVerification.toJson writes them) into the
     * verification and saves it. The verification is changed only when the save succeeds.
     */
    public void update(final Map<String, String> fields, final ShortIdentityVerification verification, final UpdateCallback callback) {
        // Runs on the caller's thread before the request starts.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body starts from every current answer, and each entry in fields then
                    // overwrites its key. Example: toJson gives gender "M", fields holds
                    // {"gender":"F"}, so the body sends gender "F" with all other answers
                    // unchanged.
                    JSONObject body = new JSONObject(verification.toJson());
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        body.put(field.getKey(), field.getValue());
                    }
                    JSONObject response = new JSONObject(ApiClient.postJson(VERIFICATIONS_URL, body,
                            AppSession.getInstance().getToken(context), null));
                    // The answer may lack "identity-verification"; then only the submitted fields
                    // are applied.
                    final JSONObject saved = response.optJSONObject("identity-verification");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // apply runs on the main thread and only after the request succeeded,
                            // so a failed save leaves the verification untouched. The UI thread
                            // also never sees it change mid-read.
                            apply(fields, verification);
                            if (saved != null) {
                                // Each optString falls back to the current value, so keys missing
                                // from the answer keep what the verification had.
                                verification.verificationId = saved.optString("id", verification.verificationId);
                                verification.status = saved.optString("status", verification.status);
                                verification.rejectComment = saved.optString("reject_comment_content", verification.rejectComment);
                            }
                            callback.onSuccess(verification);
                        }
                    });
                } catch (Exception e) {
                    postError(e, callback);
                }
            }
        }).start();
    }

    /** Sends the collected answers for review. */
    public void submit(final VerificationService.SubmitCallback callback) {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is an empty object; nothing from a verification object is sent with
                    // this call.
                    ApiClient.postJson(COMPLETE_URL, new JSONObject(), AppSession.getInstance().getToken(context), null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (Exception e) {
                    WalletUtils.reportException(e);
                    final ApiError error = toApiError(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Serves update's UpdateCallback; submit repeats the same steps inline because its callback
     * has a different type.
     */
    public void postError(Exception e, final UpdateCallback callback) {
        WalletUtils.reportException(e);
        final ApiError error = toApiError(e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    /** Sets the verification's fields named by their JSON keys. */
    public static void apply(Map<String, String> fields, ShortIdentityVerification verification) {
        // Keys without a case, such as keys the server adds, are ignored. Each key maps to one
        // field, so iteration order does not matter.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String value = field.getValue();
            switch (field.getKey()) {
                case "gender": verification.gender = value; break;
                case "birth_country": verification.birthCountry = value; break;
                case "employment_status": verification.employmentStatus = value; break;
                case "fund_source": verification.fundSource = value; break;
                case "fund_source_description": verification.fundSourceDescription = value; break;
                case "occupation": verification.occupation = value; break;
                case "company_name": verification.companyName = value; break;
                case "document_type": verification.documentType = value; break;
                case "document_value": verification.documentValue = value; break;
                case "document_expiration_date": verification.documentExpirationDate = value; break;
                default: break;
            }
        }
    }

    /**
     * An error answer {"errors": {"field": ["message"]}} gives the first field as code and its first
     * message; other failures give a connection error.
     */
    public static ApiError toApiError(Exception e) {
        // Example: a body of {"errors":{"amount":["too low"]}} gives ApiError("amount", "too
        // low"). With several fields, the one chosen is whichever the JSONObject's key iterator
        // yields first.
        if (e instanceof ErrorResponseException) {
            try {
                JSONObject errors = new JSONObject(e.getMessage()).getJSONObject("errors");
                Iterator<String> fields = errors.keys();
                if (fields.hasNext()) {
                    String field = fields.next();
                    // An error value that is not an array, or an empty array, throws here and
                    // falls through to the status-code form.
                    return new ApiError(field, errors.getJSONArray(field).getString(0));
                }
            } catch (Exception ignored) {
                // not an errors object: fall through
            }
            // Example: a 500 response with body "oops" gives ApiError("500", "oops").
            return new ApiError(String.valueOf(((ErrorResponseException) e).getStatusCode()), e.getMessage());
        }
        // Any failure without an HTTP status lands here, including an IO failure or a success body
        // that is not JSON.
        return new ApiError("network", "Connection error");
    }

    /**
     * onStart is called on the caller's thread; onSuccess and onError are called on the main
     * thread.
     */
    public interface UpdateCallback {
        void onStart();
        void onSuccess(ShortIdentityVerification verification);
        void onError(ApiError error);
    }
}
