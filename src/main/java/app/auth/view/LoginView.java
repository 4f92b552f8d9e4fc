/*
 * Builds the login screen from its layout and ties its controls to the presenter stored in
 * listener. Tapping the authorize button reads the login and password, rewrites a leading "09" to
 * "+639", swaps in a fresh progress dialog and passes the credentials to the presenter's model
 * with a LoginCallback. The forgot-password text opens a web page, and the no-account text calls
 * the presenter's own listener's onBack. Every handler does nothing while listener is null.
 */
package app.auth.view;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.auth.ui.LoginCallback;
import app.config.AppUtils;

public class LoginView {
    public View rootView;

    public EditText emailInput;
    public Button authorizeButton;

    public EditText passwordInput;
    public TextView noAccountText;
    public TextView errorText;
    public LoginListener listener;

    public interface LoginListener {
    }

    public LoginView(LayoutInflater inflater)
    {
        // The layout is inflated with a null parent, so rootView is not attached to anything yet;
        // the caller must add it to a container.
        rootView = inflater.inflate(R.layout.layout_login, null);

        errorText = rootView.findViewById(R.id.errorText);
        authorizeButton = rootView.findViewById(R.id.authorizeButton);
        emailInput = rootView.findViewById(R.id.emailText);
        passwordInput = rootView.findViewById(R.id.passwordText);

        noAccountText = rootView.findViewById(R.id.noAccountYet);

        ImageView logo = rootView.findViewById(R.id.logo);

        // If setting the logo image throws, the constructor does not fail; it sends an analytics
        // event "dev_login_logo" with the exception message instead.
        try {
            logo.setImageResource(R.drawable.coins_logo);

        } catch (Exception e) {
            Analytics tracker = Analytics.with(inflater.getContext());
            Properties params = new Properties();
            params.putValue("message", e.getMessage());
            tracker.track("dev_login_logo", params, null);
        }

        authorizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String username = emailInput.getText().toString().trim();
                    String password = passwordInput.getText().toString();
                    // Each handler casts listener to app.auth.ui.LoginView, so only that presenter
                    // type may be assigned; any other LoginListener makes the cast throw
                    // ClassCastException.
                    app.auth.ui.LoginView presenter = (app.auth.ui.LoginView) listener;
                    presenter.model.getLoginRequest().firstName = "validationstate";
                    // Handle local number
                    if (username != null && username.startsWith("09")) {
                        // Only the first "09" is replaced, and trimming comes first, so "
                        // 09171234567" becomes "+639171234567".
                        username = username.replaceFirst("09", "+639");
                    }
                    ProgressDialog dialog = presenter.progressDialog;
                    // Any dialog still showing is dismissed first, so repeated taps do not stack
                    // dialogs; the new one is stored back on the presenter.
                    if (dialog != null && dialog.isShowing()) {
                        presenter.progressDialog.dismiss();
                    }
                    presenter.progressDialog = ProgressDialog.show(presenter.context, null, "Signing in...");
                    presenter.model.login(username, password, new LoginCallback(presenter));
                }
            }
        });

        TextView forgotText = rootView.findViewById(R.id.forgotText);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    AppUtils.openUrl(((app.auth.ui.LoginView) listener).context, "https://wallet.example/reset_password");
                }
            }
        });

        noAccountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((app.auth.ui.LoginView) listener).listener.onBack();
                }
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden error text takes no layout space.
     */
    public void setErrorVisible(boolean erorVisible) {
        errorText.setVisibility(erorVisible ? View.VISIBLE : View.GONE);
    }
}
