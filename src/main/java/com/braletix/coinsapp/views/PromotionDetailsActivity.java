/*
 * Shows promotion HTML, passed in the intent's content extra, inside a WebView with a loading
 * progress bar. The action bar's Up button closes the screen with a slide animation.
 */
package com.braletix.coinsapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import app.ui.handlers.FontSpan;
import app.config.AppUtils;

import com.segment.analytics.Analytics;

public class PromotionDetailsActivity extends BaseActivity
{
	public WebView webView;
	public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_web_view);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		Analytics.with(this).screen(null, "PromotionDetailsActivity", null, null);

		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// Enable the Up button
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The title "Coins" is given a Roboto Light span over its full length.
			SpannableString s = new SpannableString("Coins");
			s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(s);
		}

		Intent originalIntent = getIntent();

		// Set up our webview
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// Draw the scrollbar over the content
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Content is loaded only when the extra is present; without it the WebView stays empty.
		if (originalIntent != null && originalIntent.getStringExtra("content") != null)
			AppUtils.loadContent(webView, originalIntent.getStringExtra("content"));

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar hides once progress reaches 100 and shows for any lower value. For
				// example, at 40 it is visible and 40% filled.
				if(progress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
				} else {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
			}
		});
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Up finishes the screen and then sets the slide-out animation. Any other menu item
			// goes to the superclass.
			case android.R.id.home:
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

}
