/*
 * Shows instructions as HTML in a WebView, with a progress bar that tracks loading. The action bar
 * title comes from the intent's "title" extra, or "Instructions" when that extra is absent. The
 * "content" extra is loaded through AppUtils.loadHtml; without it the WebView stays blank. Both
 * the toolbar Up button and the slide animations close the screen in the reverse direction.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import app.config.AppUtils;

public class InstructionsOnlyCashinActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        progressBar = findViewById(R.id.progressbar);

        Intent intent = getIntent();
        // screen view tracking
        com.segment.analytics.Analytics.with(this).screen(null, "InstructionsOnlyCashinActivity", null, null);

        ActionBar actionBar = getSupportActionBar();
        // Guarded because the theme may not provide an action bar, in which case title setup is
        // skipped entirely.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String actionBarTitle;
            // A missing intent or a missing title extra both fall back to "Instructions".
            if(intent != null && intent.getStringExtra("title") != null)
                actionBarTitle = intent.getStringExtra("title");
            else{
                actionBarTitle = "Instructions";
            }
            Spannable spannable = new SpannableString(actionBarTitle);
            spannable.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(spannable);
        }

        webView = findViewById(R.id.webview);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //populate data
        if(intent != null && intent.getStringExtra("content") != null){
            AppUtils.loadHtml(webView, intent.getStringExtra("content"));
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100: the bar hides at 100 and shows again if a later
                // load reports less.
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes with the reverse slide; other menu items go to the base
            // class.
            case android.R.id.home:
                finish();
                this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
