/*
 * Holds one user's sign-up, verification and two-factor state and runs the matching form POSTs,
 * reporting failure through public error fields rather than by throwing. Static helpers write
 * flags into one private preferences file ahead of verification. verifySignup reads AUTH_TYPE,
 * IS_CODESIGNUP and SIGNUP_REWARD from that file to choose how the login is saved and what reward
 * state to pass on, then clears the whole file. Each request method returns true on success and
 * false on failure; after false, getErrorMessage resolves the text from errorMessage or the parsed
 * errors list. Callers fill the input fields before calling a request.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One instance carries both the inputs for its requests and their error results, and those results
 * persist until a later failure overwrites them.
 */
public class AuthSession implements Serializable {

    // signup
    public String password;
    public String email;
    public String phone;
    public String countryCode;
    /**
     * Sent as the username form field by requestSignupCode and verifySignup and passed on when the
     * login is saved; toString returns it, so toString can return null.
     */
    public String username;

    // verification
    public String verificationCode;

    public String fbSignupToken;
    public String firstName;
    public String lastName;
    /** The user_id from the login or signup answer (saved as USER_ID). */
    public String birthDate;

    // 2fa
    public String tfaAccessCode;
    /**
     * requestAccessCode sends tfaType as the tfa_type field and passes tfaAccessCode to postForm
     * in the slot where logout passes its JWT.
     */
    public String tfaType;
    public String[] tfaChoices;
    public String otp;

    // request errors
    public int errorCode;
    /**
     * errorCode is set only from server error responses; network or parsing failures set
     * errorMessage to Connection error and leave errorCode as it was. None of these fields are
     * cleared on success, so read them only after a false return.
     */
    public String errorMessage;
    public String errorDetail;
    public List<ApiError> errors;

    /**
     * Every static save helper writes to the same private preferences file with apply(), which
     * updates the in-memory copy at once and writes to disk in the background. verifySignup reads
     * AUTH_TYPE back: 1 selects the phone login save, and any other value, including the default 0
     * when unset, selects the regular one.
     */
    public static void saveAuthType(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AUTH_TYPE", type);
        editor.apply();
    }

    /** 1 when the sign-up identifier is an e-mail address, else 0 (AUTH_TYPE is the log-in type). */
    public static void saveIdentifierType(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
        prefs.edit().putInt("IDENTIFIER_TYPE", type).apply();
    }

    /**
     * Removed together with every other key by clearAuthPrefs and by a successful verifySignup.
     */
    public static void saveFbSignup(boolean isFbSignUp, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_FBSIGNUP", isFbSignUp);
        editor.apply();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return username;
    }

    /**
     * errorDetail is reset here. errorMessage is cleared when an error body parses, so
     * getErrorMessage then falls back to errors.
     */
    public boolean requestSignupCode() {
        try {
            String url = "https://api.exchange.example/v5/signup/verification-code";
            errorDetail = null;
            LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));

            // Only success or an exception matters here; the response body is discarded.
            HttpClient.postForm(url, params, null);
            return true;
        } catch (ErrorResponseException ex) {
            WalletUtils.reportException(ex);
            ex.printStackTrace();
            // Set before parsing, so the server's code survives even when the body cannot be
            // parsed.
            errorCode = ex.getErrorCode();
            try {
                // When the body parses, errorMessage is cleared and the message comes from
                // errors. A body that does not parse gets the generic text.
                ApiErrorResponse errorResponse = ApiErrorResponse.parse(ex.getMessage());
                errorDetail = errorResponse.fieldName;
                errors = errorResponse.errors;
                errorMessage = null;
            } catch (Exception e) {
                errorMessage = "An error occurred while trying to sign up";
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any other failure, such as a network error, lands here and leaves errorCode
            // unchanged.
            e.printStackTrace();
            WalletUtils.reportException(e);
            errorMessage = "Connection error";
        }
        return false;
    }

    /**
     * verifySignup reads this flag, defaulting to false, and hands it to setPendingReward. It must
     * be saved before verification, because a successful verification clears the file.
     */
    public static void saveCodeSignup(boolean isCodeSignup, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_CODESIGNUP", isCodeSignup);
        editor.apply();
    }

    /**
     * Removes every key, the same reset a successful verifySignup performs.
     */
    public static void clearAuthPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Stored as a raw JSON string; verifySignup forwards it only when the key is present.
     */
    public static void saveSignupReward(String signupRewardJson, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SIGNUP_REWARD", signupRewardJson);
        editor.apply();
    }

    public boolean requestAccessCode() {
        try {
            String url = "https://api.exchange.example/v5/tfa/access-code";
            errorDetail = null;
            // A null, empty or whitespace-only code such as "  " fails without any network call,
            // setting errorMessage to Unauthorized and leaving errorCode unchanged.
            if (tfaAccessCode == null || tfaAccessCode.trim().equals("")) {
                errorMessage = "Unauthorized";
                return false;
            }
            LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("tfa_type", tfaType));
            HttpClient.postForm(url, params, tfaAccessCode);
            return true;
        } catch (ErrorResponseException ex) {
            WalletUtils.reportException(ex);
            ex.printStackTrace();
            errorCode = ex.getErrorCode();
            try {
                ApiErrorResponse errorResponse = ApiErrorResponse.parse(ex.getMessage());
                errorDetail = errorResponse.fieldName;
                errors = errorResponse.errors;
                // Unlike the sign-up calls, the message is taken straight from the parsed body, so
                // getErrorMessage returns it without falling back to errors.
                errorMessage = errorResponse.getFirstMessage();
            } catch (Exception e) {
                errorMessage = "An error occurred while requesting for an access code";
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.reportException(e);
            errorMessage = "Connection error";
        }
        return false;
    }

    /**
     * Resolution order: a non-empty errorMessage first, then the message of the first entry in
     * errors, otherwise an empty string, never null. Example: after requestSignupCode parses an
     * error body, errorMessage is null, so errors.get(0).message is returned; if that message is
     * null too, the result is "".
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(errorMessage))
            return errorMessage;
        else if (errors != null && errors.size() > 0) {
            if (errors.get(0).message != null)
                return errors.get(0).message;
        }
        return "";
    }

    public boolean logout(String jwt) {
        try {
            String url = "https://api.exchange.example/v5/jwt/logout";
            // No form fields are sent; only the jwt argument goes with the request.
            List<NameValuePair> pairs = null;
            HttpClient.postForm(url, pairs, jwt);
            return true;
        } catch (ErrorResponseException ex) {
            ex.printStackTrace();
            errorCode = ex.getErrorCode();
            try {
                ApiErrorResponse errorResponse = ApiErrorResponse.parse(ex.getMessage());
                errorDetail = errorResponse.fieldName;
                errors = errorResponse.errors;
                errorMessage = errorResponse.getFirstMessage();
            } catch (Exception e) {
                errorMessage = "An error occurred while trying to log out";
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.reportException(e);
            errorMessage = "Connection error";
        }
        return false;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public boolean verifySignup(Context context) {
        try {
            String url = "https://api.exchange.example/v5/signup/verify";
            errorDetail = null;
            // Blank or whitespace-only codes are rejected locally, before any request is made.
            if (verificationCode == null || verificationCode.trim().equals("")) {
                errorMessage = "Please enter the verification code";
                return false;
            }
            LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("verification_code", verificationCode));
            String response = HttpClient.postForm(url, params, null);

            // A reply without a token string makes getString throw JSONException, which the
            // general handler below reports as Connection error.
            JSONObject profileResponseObj = new JSONObject(response);
            String token = profileResponseObj.getString("token");

            SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
            int authType = prefs.getInt("AUTH_TYPE", 0);
            if (authType == 1) {
                AppSession.getInstance().saveLoginWithPhone(context, token, username);
            } else {
                AppSession.getInstance().saveLogin(context, token, username);
            }

            // These reads happen before the clear below. In the reverse order they would return
            // the defaults: false here and null for the reward.
            boolean isCodeSignUp = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE).getBoolean("IS_CODESIGNUP", false);
            AppSession.getInstance().setPendingReward(isCodeSignUp, context);

            String signupReward = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE).getString("SIGNUP_REWARD", null);
            if (signupReward != null) {
                AppSession.getInstance().setSignupReward(signupReward, context);
            }

            // Clearing happens only after full success; on any failure the saved flags stay in
            // place for a retry.
            SharedPreferences prefsClear = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefsClear.edit();
            editor.clear();
            editor.apply();

            return true;
        } catch (ErrorResponseException ex) {
            WalletUtils.reportException(ex);
            ex.printStackTrace();
            errorCode = ex.getErrorCode();
            try {
                ApiErrorResponse errorResponse = ApiErrorResponse.parse(ex.getMessage());
                errorDetail = errorResponse.fieldName;
                errors = errorResponse.errors;
                errorMessage = null;
            } catch (Exception e) {
                errorMessage = "An error occurred while trying to sign up";
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.reportException(e);
            errorMessage = "Connection error";
        }
        return false;
    }

}
