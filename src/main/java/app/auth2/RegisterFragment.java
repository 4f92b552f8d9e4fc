/*
 * Builds the sign-up entry screen with three routes: Facebook sign-up, email sign-up and login.
 * The Facebook button starts a read-permission login through the Facebook SDK. The callback
 * registered on the host's callback manager then shows a progress dialog and sends a Graph "me"
 * request, whose reply FacebookGraphCallback handles. That callback also reads this fragment's
 * referralCode and progressDialog fields.
 */
package app.auth2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

import com.braletix.coinsapp.auth.controllers.AuthActivity;
import com.braletix.coinsapp.views.OnboardingActivity;
import com.facebook.FacebookException;

import app.cashout.fields.CenteredImageSpan;
import app.auth4.LoginPermissions;
import app.config.AppUtils;

import com.facebook.login.LoginManager;
import com.facebook.GraphRequest;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.Arrays;

public class RegisterFragment extends Fragment {

    public String referralCode;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_register, container, false);

        // Without arguments referralCode stays null, which FacebookGraphCallback treats as no
        // code.
        if (getArguments() != null) {
            referralCode = getArguments().getString("referralCode");
        }

        Button signinWithFacebookButton = root.findViewById(R.id.fbAuthorizeButton);
        // Removing the button's transformation method stops it from restyling its text over the
        // spannable; the label is upper-cased by hand below instead.
        signinWithFacebookButton.setTransformationMethod(null);
        String text = getString(R.string.sign_up_with_facebook);

        // Three leading spaces leave room for the icon. The span covers only the first character
        // (indices 0 to 1) and draws the Facebook drawable there, while the other two spaces
        // separate the icon from the label.
        Spannable spannable =
                new SpannableString("   " + text.toUpperCase());
        spannable.setSpan(new CenteredImageSpan(getActivity(), R.drawable.ic_facebook, -12), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        signinWithFacebookButton.setText(spannable);

        int color = getResources().getColor( R.color.ripple );
        AppUtils.applyStyle(signinWithFacebookButton);

        signinWithFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(
                        getActivity(), Arrays.asList(LoginPermissions.PERMISSIONS));
            }
        });

        // Registered on the host's callbackManager, so this callback fires when that manager
        // receives the login result; the cast fails unless the host is an OnboardingActivity.
        LoginManager.getInstance().registerCallback(((OnboardingActivity) getActivity()).callbackManager,
                new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        // The dialog is kept in the field so FacebookGraphCallback can dismiss it
                        // once the profile reply succeeds.
                        progressDialog = ProgressDialog.show(getActivity(), null, "Loading...");
                        GraphRequest request = GraphRequest.newMeRequest(com.facebook.AccessToken.getCurrentAccessToken(), new FacebookGraphCallback(RegisterFragment.this));
                        Bundle params = new Bundle();
                        // Asks the Graph API for these profile fields, although only email is read
                        // from the reply.
                        params.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(params);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {

                        Analytics tracker = Analytics.with(getActivity());
                        Properties params = new Properties();
                        params.put("error", e.getMessage());
                        tracker.track("debug_fb-connect_onCompleted-null-graphObject", params, null);
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "An error occurred while trying to connect to Facebook", Toast.LENGTH_LONG).show();
                    }
                });

        // Email sign-up opens AuthActivity with state 1 and passes the referral code, which may be
        // null.
        Button signUpLinkButton = (Button) root.findViewById(R.id.signUpButton);
        signUpLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics tracker = Analytics.with(getActivity());
                Properties params = new Properties();
                params.put("action", "Signup");
                tracker.track("Get Started", params, null);

                Intent intent = new Intent(getActivity(), AuthActivity.class);
                intent.putExtra("state", 1);
                intent.putExtra("referralCode", referralCode);

                startActivity(intent);
            }
        });

        // Login opens AuthActivity with state 0 through the host activity with request code 2, so
        // the result goes to the host rather than this fragment; no referral code is passed.
        Button signInLinkButton = (Button) root.findViewById(R.id.signInButton);
        signInLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics tracker = Analytics.with(getActivity());
                Properties params = new Properties();
                params.put("action", "Login");
                tracker.track("Get Started", params, null);

                Intent intent = new Intent(getActivity(), AuthActivity.class);
                intent.putExtra("state", 0);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        return root;
    }

    public ProgressDialog progressDialog;
}
