/*
 * Shows details for one travel partner passed in the Intent under "aside". It fills the name, a
 * comma-joined list of categories and a logo, and loads the partner's page into a WebView when a
 * URL is present. A progress bar follows the page load and hides when loading completes.
 */
package com.braletix.coinsapp.services.travel.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import app.auth.model.AsideCategory;
import app.auth.model.AuthSession;
import app.config.AppUtils;
import wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.List;

public class TravelDetailsActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public ImageView asideLogo;
    public TextView asideName, categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle("Travel");
        setContentView(R.layout.viewui_travel_details);

        progressBar = findViewById(R.id.pbar);
        webView = findViewById(R.id.webview);

        asideLogo = findViewById(R.id.asideLogo);
        asideName = findViewById(R.id.asideName);
        categoryName = findViewById(R.id.categoryName);

        Intent details = getIntent();
        // Without the extra, session is null, so the header stays empty and no page is loaded, but
        // the WebView settings below are still applied.
        AuthSession session = (AuthSession) details.getSerializableExtra("aside");
        if (session != null) {
            asideName.setText(session.username);

            List<AsideCategory> accounts = session.accounts;
            List<String> categories = new ArrayList<>();
            // Every category except the one keyed "travel" is kept, so the screen's own category
            // is not repeated in the list.
            for (int i = 0; i < accounts.size(); i++) {
                if (!accounts.get(i).key.equals("travel")) {
                    categories.add(accounts.get(i).value);
                }
            }
            // Example: values "Flights" and "Hotels" give "Flights, Hotels"; an empty list gives
            // an empty label.
            categoryName.setText(TextUtils.join(", ", categories));

            // The logo is fetched from session.referralCode, and ic_travel_item is shown until it
            // loads or if it fails.
            WalletUtils.getSessionComponent(asideLogo.getContext()).load(session.referralCode).placeholder(R.drawable.ic_travel_item).into(asideLogo);

            // The page URL comes from the pageContent field; when it is null, nothing is loaded.
            String url = session.pageContent;
            if (url != null) {
                AppUtils.loadUrl(webView, url);
            }
        }

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int progress) {
                progressBar.setProgress(progress);
                // Progress runs 0 to 100: at 40 the bar is visible at 40, and at 100 it is hidden.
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
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
