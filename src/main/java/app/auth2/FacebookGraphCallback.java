/*
 * Handles the reply to the Graph "me" request that RegisterFragment sends after a Facebook login.
 * A reply with an error, or one with no JSON body, is logged to analytics and shown in a toast. A
 * good reply closes the fragment's progress dialog and records that sign-up goes through Facebook.
 * It then opens FacebookSignupActivity with the email and any referral code held by the fragment.
 */
package app.auth2;

import android.content.Intent;
import android.widget.Toast;

import com.braletix.coinsapp.auth.FacebookSignupActivity;

import app.auth.AuthSession;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONObject;

public class FacebookGraphCallback implements GraphRequest.GraphJSONObjectCallback {

    public final RegisterFragment owner;

    public FacebookGraphCallback(RegisterFragment owner) {
        this.owner = owner;
    }

    public void onCompleted(JSONObject object, GraphResponse response) {
        if (response.getError() != null) {
            Analytics tracker = Analytics.with(owner.getActivity());
            Properties params = new Properties();
            String error = response.getError().getErrorMessage();
            params.put("error", error);
            tracker.track("debug_fb-connect_onCompleted-getError", params, null);
            Toast.makeText(owner.getActivity(), response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (response.getJSONObject() == null) {
            Analytics.with(owner.getActivity())
                    .track("debug_fb-connect_onCompleted-null-graphObject", null, null);
            Toast.makeText(owner.getActivity(), "An error occurred while trying to connect to Facebook", Toast.LENGTH_LONG).show();
        } else {
            // A missing email field yields an empty string rather than null, so the sign-up screen
            // always receives a string extra.
            String emailStr = response.getJSONObject().optString("email", "");
            owner.progressDialog.dismiss();
            AuthSession.saveFbSignup(true, owner.getActivity());
            Intent intent = new Intent(owner.getActivity(), FacebookSignupActivity.class);
            Analytics tracker = Analytics.with(owner.getActivity());
            Properties params = new Properties();
            params.put("action", "Signup with Facebook");
            tracker.track("Get Started", params, null);
            intent.putExtra("email", emailStr);

            // The extra is added only when the fragment has a code, so the sign-up screen sees no
            // referralCode key at all otherwise.
            if (owner.referralCode != null) {
                intent.putExtra("referralCode", owner.referralCode);
            }

            // Started from the host activity with request code 1, so the outcome reaches that
            // activity's onActivityResult rather than the fragment's.
            owner.getActivity().startActivityForResult(intent, 1);
        }
    }
}
