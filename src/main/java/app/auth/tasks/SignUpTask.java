/*
 * On subscription it posts a sign-up form built from AuthSession fields and stores the returned
 * user_id and session fields in private shared preferences. The form sends username, countryCode
 * under "password" and email under "region". It also sends otp as referral_code and password as
 * social_event_code, each only when present. The URL carries fixed campaign parameters, then
 * extraParams if set, then the app version. It emits true once the preferences are written.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.auth.AuthSession;
import app.auth.HttpClient;
import app.network.request.captcha.CaptchaRequest;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignUpTask extends CaptchaRequest<Boolean> {

    public final Context context;
    public final AuthSession signUpData;
    /**
     * Appended after an "&" exactly as given, so it must already be a query string such as "a=b".
     */
    public String extraParams;

    public SignUpTask(Context context, AuthSession signUpData) {

        this.signUpData = signUpData;
        this.context = context;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {

            List headers = this.buildHeaders();
            // Cleared before the request, so a detail from an earlier attempt does not survive
            // this one.
            signUpData.errorDetail = null;

            LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("username", signUpData.username));
            params.add(new BasicNameValuePair("password", signUpData.countryCode));
            params.add(new BasicNameValuePair("region", signUpData.email));
            if (signUpData.otp != null) {
                params.add(new BasicNameValuePair("referral_code",
                        signUpData.otp));
                // Either code being present records a code sign-up; when both are present it is
                // saved twice with the same value.
                AuthSession.saveCodeSignup(true, context);
            }
            if (signUpData.password != null) {
                params.add(new BasicNameValuePair("social_event_code",
                        signUpData.password));
                AuthSession.saveCodeSignup(true, context);
            }

            String url;
            if (!TextUtils.isEmpty(extraParams)) {
                url = "https://api.exchange.example/v6/signup?utm_campaign=App+for+Android&utm_source=app" + "&" + extraParams;
            } else {
                url = "https://api.exchange.example/v6/signup?utm_campaign=App+for+Android&utm_source=app";
            }
            PackageInfo pInfo = context
                    .getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            0);

            String version = pInfo.versionName;
            // "version " is 8 characters long, so substring(8) turns "version 3.2" into "3.2".
            if(version.contains("version ")){
                version = version.substring(8); // strip the leading "version " prefix
            }

            url = url + "&"
                    + "utm_app_version=" + version;

            // Null is passed as the third argument; the headers from buildHeaders go with the
            // post.
            String res = HttpClient.postFormWithHeaders(url, params, null, headers);

            JSONObject json = new JSONObject(res);
            // optString yields an empty string when user_id is missing, so a response without it
            // still gives a non-null id.
            signUpData.birthDate = json.optString("user_id");

            SharedPreferences.Editor editor = context
                    .getSharedPreferences(
                            "com.braletix.asia.coinslibrary.AUTH_PREFS",
                            Context.MODE_PRIVATE).edit();
            editor.putString("PENDING_AUTH",
                    signUpData.firstName);

            editor.putString("USERNAME",
                    signUpData.username);

            editor.putString("TFATYPE",
                    signUpData.tfaType);

            editor.putString("USER_ID", signUpData.birthDate);

            // apply writes asynchronously, so true is emitted before the values may reach disk.
            editor.apply();
            return true;

        });
    }

}
