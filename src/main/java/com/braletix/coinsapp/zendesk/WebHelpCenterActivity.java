/*
 * Shows a help-center web page in a WebView, with the address taken from the launching intent's
 * data. The load request carries a help-center-device header set to android. A WebViewClient
 * reports load errors as short toasts, and a WebChromeClient mirrors load progress into the
 * progress bar.
 */
package com.braletix.coinsapp.zendesk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class WebHelpCenterActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Analytics tracking
        Analytics.with(this).track(WebHelpCenterActivity.class.getSimpleName());

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("help-center-device", "android");
        // getDataString gives the intent's data URI as text, and the header map is sent along with
        // this load.
        webView.loadUrl(getIntent().getDataString(), extraHeaders);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebHelpCenterActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // For example, at 40 the bar shows 40 and stays visible, and at 100 it is hidden;
                // a later load below 100 shows it again.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });


    }
}
