/*
 * Logs in with form credentials, reads the returned JWT to learn which second-factor methods
 * apply, and stores the grant and user details on the AuthSession and in private preferences for
 * the next step. Headers come from the CaptchaRequest base before the post. Every failure, whether
 * from the HTTP call, a missing JSON field or a malformed token, surfaces as the stream's error
 * because nothing is caught.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import app.auth.AuthSession;
import app.auth.Base64Decoder;
import app.auth.HttpClient;
import app.network.request.captcha.CaptchaRequest;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends CaptchaRequest<Boolean> {

    public final AuthSession account;
    public final Context context;

    public LoginTask(Context context, AuthSession account) {
        this.account = account;
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            AuthSession account = this.account;
            Context context = this.context;
            List headers = this.buildHeaders();

            // Cleared first so error values from an earlier attempt do not survive a new one.
            account.errorDetail = null;
            account.errorCode = 0;
            List<NameValuePair> profile = new LinkedList<NameValuePair>();
            profile.add(new BasicNameValuePair("username", account.username));
            profile.add(new BasicNameValuePair("password", account.countryCode));
            profile.add(new BasicNameValuePair("region", "PH"));

            String responseString = HttpClient.postFormWithHeaders("https://api.wallet.example/v6/jwt/login", profile, null, headers);

            JSONObject responseJSON = new JSONObject(responseString);
            account.tfaAccessCode = responseJSON.getString("token");
            // JWT: header.payload.signature, only the payload is read
            String[] jwtTokens = account.tfaAccessCode.split("\\.");
            new String(Base64Decoder.decode(jwtTokens[0]));
            // split takes a regex, hence the escaped dot; a token with only one part throws here
            // and one with two parts throws on the next line.
            String jwtPayloadsString = new String(Base64Decoder.decode(jwtTokens[1]));
            Base64Decoder.decode(jwtTokens[2]);

            JSONObject jwtPayloadJson = new JSONObject(jwtPayloadsString);
            account.tfaType = jwtPayloadJson.getString("tfa_type");

            JSONArray tfaTypesJson = jwtPayloadJson.getJSONArray("tfa_types");
            // tfaChoices is sized to the tfa_types array, so an empty array gives an empty choice
            // list.
            account.tfaChoices = new String[tfaTypesJson.length()];
            for (int i = 0; i < account.tfaChoices.length; ++i)
                account.tfaChoices[i] = tfaTypesJson.getString(i);

            // For any factor type other than app_auth a code is requested immediately; app_auth
            // skips this request.
            if (!account.tfaType.equals("app_auth"))
                account.requestAccessCode();

            account.birthDate = jwtPayloadJson.optString("user_id");

            SharedPreferences prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("PENDING_AUTH", account.firstName);
            prefsEditor.putString("USERNAME", account.username);
            prefsEditor.putString("GRANTTOKEN", account.tfaAccessCode);
            prefsEditor.putString("TFATYPE", account.tfaType);
            prefsEditor.putString("USER_ID", account.birthDate);
            // TIMESTAMP records when this login was stored, in epoch milliseconds.
            prefsEditor.putLong("TIMESTAMP", System.currentTimeMillis());
            prefsEditor.apply();

            return true;
        });
    }
}
