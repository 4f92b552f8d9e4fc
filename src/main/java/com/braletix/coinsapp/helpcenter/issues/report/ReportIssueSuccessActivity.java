/*
 * Shows a confirmation screen after an issue report, with the ticket reference from the "issue_id"
 * extra, and logs the screen and the button click to analytics. Each way out goes through
 * navigateToHelpCenter, which starts HelpCenterActivity with the session pin and
 * FLAG_ACTIVITY_CLEAR_TOP. The button and the toolbar home item finish this activity first; the
 * back key only starts the intent.
 */
package com.braletix.coinsapp.helpcenter.issues.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.helpcenter.home.HelpCenterActivity;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;

import com.segment.analytics.Analytics;

public class ReportIssueSuccessActivity extends BaseActivity {

    public TextView referenceView;
    public Button backToHelpCenterButton;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_issue_success);
        showTitle("Message Sent");

        // track screen
        Analytics.with(this).screen(null, ReportIssueSuccessActivity.class.getSimpleName(), null, null);

        // If the extra is absent, issueId is null and Java string concatenation shows "Ticket
        // #null".
        String issueId = getIntent().getStringExtra("issue_id");
        referenceView = findViewById(R.id.referenceView);
        backToHelpCenterButton = findViewById(R.id.backToHelpCenter);

        referenceView.setText("Ticket #" + issueId);

        backToHelpCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Analytics.with(ReportIssueSuccessActivity.this).track("Message Sent_User Clicks Back To Help", null, null);
                finish();
                openHelpCenter(ReportIssueSuccessActivity.this);
            }
        });
    }

    /**
     * Static entry point that only forwards to navigateToHelpCenter on the given activity.
     */
    public static void openHelpCenter(ReportIssueSuccessActivity activity) {

        activity.navigateToHelpCenter();
    }

    public final void navigateToHelpCenter() {
        Intent startIntent = new Intent(this, HelpCenterActivity.class);
        startIntent.putExtra("pin", AppSession.getInstance().pin);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                finish();
                navigateToHelpCenter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * super is not called, so the default back handling never runs here and this activity is not
     * finished by this method.
     */
    @Override public void onBackPressed() {
        navigateToHelpCenter();
    }
}
