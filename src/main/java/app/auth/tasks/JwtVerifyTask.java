/*
 * Verifies a login code, or hands the signup case to AuthSession.verifySignup when firstName is
 * "1". On the login path it requires a non-blank two-factor token and verification code, and posts
 * the code using that token. It then clears the auth preferences and saves the returned token
 * through AppSession, using the phone variant when the stored AUTH_TYPE was 1. After a false
 * result, the reason is in the session's errorMessage, errorCode, errorDetail and errors.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.auth.AuthSession;
import app.auth.HttpClient;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JwtVerifyTask extends BaseRequest<Boolean> {
    public final Context context;
    public final AuthSession request;

    public JwtVerifyTask(Context context, AuthSession request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            if (request.firstName.equals("1")) {
                return request.verifySignup(context);
            } else {
                // These locals refer to the same objects as the fields and only shadow their
                // names.
                AuthSession request = this.request;
                Context context = this.context;

                // errorDetail is reset on every login attempt. errorMessage is only written on
                // failure paths and keeps its earlier value after a success.
                request.errorDetail = null;
                String tfaToken = request.tfaAccessCode;
                // trim makes whitespace-only values count as missing. A missing token is reported
                // as "Unauthorized" before the code is checked.
                boolean result = (tfaToken != null && !tfaToken.trim().equals(""));
                if (result) {
                    String accessCode = request.verificationCode;
                    result = (accessCode != null && !accessCode.trim().equals(""));
                    if (!result) {
                        request.errorMessage = "Please enter the verification code";
                    }
                } else {
                    request.errorMessage = "Unauthorized";
                }
                if (result) {
                    try {
                        String uri = "https://api.service.example/v5/jwt/verify";

                        LinkedList<NameValuePair> nvps = new LinkedList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("device_type", "mobile"));
                        nvps.add(new BasicNameValuePair("access_code", request.verificationCode));

                        // The two-factor token is passed in the credential slot that other tasks
                        // fill with the session token.
                        String val = HttpClient.postForm(uri, nvps, request.tfaAccessCode);

                        JSONObject response = new JSONObject(val);

                        SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
                        // AUTH_TYPE has to be read before the clear below erases it. Reading it
                        // afterwards would always give 0 and always take the saveLogin branch.
                        int authType = prefs.getInt("AUTH_TYPE", 0);
                        SharedPreferences.Editor edit = prefs.edit();
                        // clear removes every key in this preferences file. apply updates the
                        // in-memory copy at once and writes to disk in the background.
                        edit.clear();
                        edit.apply();
                        // This runs after the clear, so a response without "token" throws here and
                        // reports "Connection error" with the preferences already emptied.
                        String accessToken = response.getString("token");
                        prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
                        if (authType == 1) {
                            AppSession.getInstance().saveLoginWithPhone(context, accessToken, request.username);
                        } else {
                            AppSession.getInstance().saveLogin(context, accessToken, request.username);
                        }
                    } catch (ErrorResponseException e) {
                        WalletUtils.reportException(e);
                        e.printStackTrace();
                        // The HTTP status is kept for the caller, and the result is forced to
                        // false.
                        request.errorCode = e.getStatusCode();
                        result = false;
                        try {
                            // ApiErrorResponse supplies the field name, the full error list and
                            // the first message. An unparseable body gets a generic verify message
                            // instead.
                            ApiErrorResponse err = ApiErrorResponse.parse(e.getMessage());
                            request.errorDetail = err.fieldName;
                            request.errors = err.errors;
                            request.errorMessage = err.getFirstMessage();
                        } catch (Exception e2) {
                            request.errorMessage = "An error occurred while trying to verify";
                            e2.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WalletUtils.reportException(e);
                        request.errorMessage = "Connection error";
                        result = false;
                    }
                }
                return result;
            }
        });
    }
}
