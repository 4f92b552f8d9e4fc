/*
 * Shows the help screen for loading a card and logs a screen view and a help-view event as it
 * opens. The action bar gets a custom-font title and an up arrow. Three tap targets each log their
 * own event before acting. Try-again and the up arrow both close the screen, while the FAQ and
 * video rows each hand a fixed web address to whichever app can view it.
 */
package com.braletix.coinsapp.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

import com.segment.analytics.Analytics;

import app.ui.BaseActivity;
import app.ui.handlers.FontSpan;

public class BeepNeedHelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beep_need_help_v2);

        Analytics.with(this).screen(null, "BeepNeedHelpActivity", null, null);
        Analytics.with(this).track("Beep_Viewed_Help", null, null);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString title = new SpannableString("Load your card"); // title is the text which you want to make appear as action bar title.
        // The span runs from 0 to the full length, so the whole title uses the custom font.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from inheriting it.
        title.setSpan(new FontSpan(this,"Roboto-Light.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);

        Button tryAgainButton = findViewById(R.id.tryAgainButton);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(BeepNeedHelpActivity.this).track("Beep_Help_Click_Try_Again", null, null);
                // Closing without setting a result drops the user back on the screen that opened
                // this one, where they can attempt the load again.
                finish();
            }
        });

        findViewById(R.id.faqView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(BeepNeedHelpActivity.this).track("Beep_Help_Click_FAQ", null, null);
                // ACTION_VIEW with an https address lets the system choose a browser or another
                // app that handles that link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://support.wallet.example/hc/en-us/sections/360000008041-beep-Load"));
                startActivity(intent);
            }
        });

        findViewById(R.id.videoItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(BeepNeedHelpActivity.this).track("Beep_Help_Click_Video", null, null);
                // This is the same ACTION_VIEW approach as the FAQ row, with the address passed
                // straight to the constructor instead of through setData.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=1GIlDyjAvt4"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // This must come right after finish() so the closing transition slides right, like
                // a back move. Only the up arrow gets it; the try-again button closes with the
                // default animation.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                // Any other menu item goes to the base class, which decides whether it was
                // handled.
                return super.onOptionsItemSelected(item);
        }
    }

}
