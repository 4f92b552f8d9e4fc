package app.auth2;

import android.content.Intent;
import android.widget.Toast;

import com.braletix.coinsapp.auth.FacebookSignupActivity;

import app.auth.AuthSession;

import f.h.k_2;
import f.h.n_2;
import f.r.a.b_2;
import f.r.a.q_2;
import f.r.a.t_2;

import org.json.JSONObject;

/**
 * Receives the Facebook profile response and opens the Facebook signup screen.
 */
public class FacebookGraphCallback implements k_2.g_2 {

    public final RegisterFragment owner;

    public FacebookGraphCallback(RegisterFragment owner) {
        this.owner = owner;
    }

    public void a(JSONObject object, n_2 response) {
        // The response is handled in three ways: an error is tracked and toasted, an empty graph
        // object is tracked and toasted, and only a profile continues to signup.
        if (response.c != null) {
            b_2 tracker = b_2.b(owner.getActivity());
            t_2 params = new t_2();
            String error = response.c.e();
            params.b.put("error", error);
            tracker.a("debug_fb-connect_onCompleted-getError", params, null);
            Toast.makeText(owner.getActivity(), response.c.e(), Toast.LENGTH_LONG).show();
        } else if (response.b == null) {
            b_2.b(owner.getActivity())
                    .a("debug_fb-connect_onCompleted-null-graphObject", (t_2) null, (q_2) null);
            Toast.makeText(owner.getActivity(), "An error occurred while trying to connect to Facebook", Toast.LENGTH_LONG).show();
        } else {
            // A profile without an email passes on an empty string.
            String emailStr = response.b.optString("email", "");
            owner.progressDialog.dismiss();
            // Records a Facebook signup before the next screen opens.
            AuthSession.saveFbSignup(true, owner.getActivity());
            Intent intent = new Intent(owner.getActivity(), FacebookSignupActivity.class);
            b_2 tracker = b_2.b(owner.getActivity());
            t_2 params = new t_2();
            params.b.put("action", "Signup with Facebook");
            tracker.a("Get Started", params, null);
            intent.putExtra("email", emailStr);

            if (owner.referralCode != null) {
                intent.putExtra("referralCode", owner.referralCode);
            }

            // The result returns to the hosting activity under request code 1.
            owner.getActivity().startActivityForResult(intent, 1);
        }
    }
}
