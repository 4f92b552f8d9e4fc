package com.braletix.coinsapp.zendesk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

/**
 * A simple intermediate confirmation activity after a user clicks send on the
 * REPORT AN ISSUE page
 */
public class ReportIssueSuccessActivity extends BaseActivity {
    private Button backButton;

    /**
     * OnCreate method for the activity
     *
     * @param savedInstanceState The incoming bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue_success);
        setScreenTitle("Message Sent");

        // Analytics tracking
        Analytics.with(this).track(ReportIssueSuccessActivity.class.getSimpleName());

        backButton = (Button) this.findViewById(R.id.backToHelpCenter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this confirmation screen from the back stack, so backing
                // out of the help center does not return here.
                finish();

                // Analytics tracking for MESSAGE SENT screen "Back To Help" button click
                Analytics.with(ReportIssueSuccessActivity.this)
                        .track(
                                "Message Sent_User Clicks Back To Help",
                                null
                        );

                Intent i = new Intent(ReportIssueSuccessActivity.this, HelpCenterActivity.class);
                // The current session pin travels to the help center as the "pin" extra.
                i.putExtra("pin", AppSession.getInstance().pin);
                // If a HelpCenterActivity is already in the task, the activities above it are
                // cleared and that instance is reused rather than stacking a second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    /**
     * Overriding the homebutton to send the user back to the previous activity
     *
     * @param item The incoming item chosen
     * @return Returns a boolean for the rule used
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow: close this screen, with the slide-in-left/slide-out-right pair so the exit
        // animates as a backward move.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                // Any other menu item falls through to the base activity's handling.
                return super.onOptionsItemSelected(item);
        }
    }

}
