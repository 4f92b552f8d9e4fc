/*
 * Shows a help-center page in a WebView. onCreate records an analytics screen view and loads the
 * launching intent's data URL with JavaScript enabled and an extra device header. It then shows
 * load errors as toasts and drives a progress bar from page progress.
 */
package com.braletix.coinsapp.helpcenter.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class WebHelpCenterActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Records a screen view named after this class with the Segment analytics library.
        com.segment.analytics.Analytics.with(this).screen(null, WebHelpCenterActivity.class.getSimpleName(), null, null);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("help-center-device", "android");
        // The help-center-device header is sent only with this first load; WebView does not add
        // extra headers to later navigations inside the page.
        webView.loadUrl(this.getIntent().getDataString(), extraHeaders);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebHelpCenterActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        //WebView Progress Listner
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // Progress runs from 0 to 100. The bar stays visible below 100 and hides at 100,
                // and it shows again when a later load reports lower progress.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
