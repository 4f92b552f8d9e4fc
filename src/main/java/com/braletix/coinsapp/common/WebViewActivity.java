/*
 * Shows one web page named in the launching intent. An optional title switches the theme and shows
 * that title, and the page loads with JavaScript on. A progress bar tracks loading, load errors
 * appear as toasts, and the home button closes the screen.
 */
package com.braletix.coinsapp.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.ui.BaseActivity;

import asia.coins.mobile.R;

public class WebViewActivity extends BaseActivity {
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("TITLE")) {
            // The theme is set before setContentView, because a theme applied after the layout is
            // inflated does not restyle it.
            setTheme(R.style.PeacockTheme2);
            showTitle(getIntent().getStringExtra("TITLE"));
        }

        setContentView(R.layout.activity_web_view);
        com.segment.analytics.Analytics.with(this).screen(null, WebViewActivity.class.getSimpleName(), null, null);

        String url = getIntent().getStringExtra("URL");

        WebView webViewObj = findViewById(R.id.webview);

        progressBar = findViewById(R.id.progressbar);

        webViewObj.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });

        webViewObj.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);

                // At 100 the bar hides, and any lower value, such as 35 on a later navigation,
                // shows it again.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        webViewObj.getSettings().setJavaScriptEnabled(true);
        webViewObj.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home, and here it closes this activity
        // rather than moving back through the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
