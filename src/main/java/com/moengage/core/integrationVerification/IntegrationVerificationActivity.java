/*
 * Verification screen whose message area and two text buttons are driven by a presenter built in
 * onCreate, to which the activity passes itself as the a_2.b callback. Retry and unregister clicks
 * are forwarded to the presenter. The three a methods show or dismiss an indeterminate progress
 * dialog and show a message along with one of the two buttons.
 */
package com.moengage.core.integrationVerification;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.delight.pushlibrary.R;

public class IntegrationVerificationActivity extends AppCompatActivity implements a_2.b {
    a_2.a_3 presenter;
    private ProgressDialog progressDialog;
    private TextView messageView;
    private TextView retryButton;
    private TextView unregisterButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration_verification);

        messageView = (TextView) findViewById(R.id.message);
        retryButton = (TextView) findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.a();
            }
        });
        unregisterButton = (TextView) findViewById(R.id.unregisterButton);
        unregisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.b();
            }
        });

        // The click listeners read the presenter field only when clicked, so building it after
        // they are attached works; c() runs last, once every view is bound.
        presenter = new b(getApplicationContext(), this);
        presenter.c();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any open progress dialog whenever the screen stops being visible.
        a();
    }

    @Override
    public final void a(String message) {
        // The field keeps the newest dialog, which a() later dismisses; the title is empty.
        progressDialog = ProgressDialog.show(this, "", message, true);
    }

    @Override
    public final void a() {
        // Posting to the UI thread lets this be called from any thread; a null field means no
        // dialog has been shown yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public final void a(final String message, final int buttonId) {
        // The message is always shown, but a buttonId matching neither button id leaves both
        // buttons' visibility unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                if (buttonId == R.id.unregisterButton) {
                    unregisterButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
                if (buttonId == R.id.retryButton) {
                    retryButton.setVisibility(View.VISIBLE);
                    unregisterButton.setVisibility(View.GONE);
                }
            }
        });
    }

}
