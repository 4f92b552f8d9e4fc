/*
 * Renders a shopping page from AuthSession entries: a progress bar that swaps with the content
 * container, a featured entry with a banner image, title, web content and a buy button, and a
 * horizontal strip of further entries. The buy button and taps on the strip both log an analytics
 * event under the same event name with the entry's region. Each then passes the entry to every
 * registered OnAsideSelectedListener.
 */
package com.braletix.coinsapp.services.miniservices.shopping.booky;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.auth.model.AuthSession;
import app.entertainment.aside.AsideAdapter;
import app.entertainment.aside.AsideView;
import app.config.AppUtils;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import wallet.util.WalletUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;

public class BookyViewUiImpl extends BaseLifecycleAwareObservableViewUi<AsideView.OnAsideSelectedListener> implements AsideView {

    /**
     * showLoading and hideLoading always set this and container to opposite visibilities.
     */
    public ProgressBar progressBar;
    public NestedScrollView container;
    public ImageView banner;
    public TextView titleView;
    public Button buyVouchersButton;
    public RecyclerView recyclerView;
    public WebView webView;

    public BookyViewUiImpl(LifecycleOwner owner, LayoutInflater inflater, ViewGroup container) {
        super(owner.getLifecycle(), inflater, container);

        progressBar = (ProgressBar) findViewById(R.id.pbar);
        this.container = (NestedScrollView) findViewById(R.id.container);
        banner = (ImageView) findViewById(R.id.banner);
        // The title id comes from another package's R class rather than the app's own, so the
        // inflated layout must contain a view with that id.
        titleView = (TextView) findViewById(com.appsflyer.R.id.title);
        buyVouchersButton = (Button) findViewById(R.id.buyVouchers);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_shopping_booky;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    @Override
    public void showMatchedAside(final AuthSession aside) {
        // The banner image is loaded from the entry's referralCode field, and the title text comes
        // from its username field.
        WalletUtils.getSessionComponent(getContext()).load(aside.referralCode).into(banner);
        titleView.setText(aside.username);

        // load webview
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Overlay scrollbars are drawn inside the content area, so they take no extra layout
        // width.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        AppUtils.loadWebContent(webView, aside.pageContent);

        // set button listener
        buyVouchersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press is tracked before listeners are called, and the action text tells buy
                // presses apart from strip taps within the same event name.
                Analytics analyticsTracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.put("action", "User Clicks Buy Vouchers");
                params.put("location", aside.region);
                analyticsTracker.track("Booky", params, null);

                // aside is final, so this listener keeps the entry passed to this call; a later
                // showMatchedAside replaces the listener with one for the new entry.
                if (hasListeners()) {
                    for (AsideView.OnAsideSelectedListener listener : getListeners()) {
                        listener.onAsideSelected(aside);
                    }
                }
            }
        });
    }

    @Override
    public void showAsides(List<AuthSession> asides) {
        // A new adapter is built on every call, replacing the previous one, and its click handler
        // logs and forwards in the same way as the buy button.
        AsideAdapter adapter = new AsideAdapter(asides);
        adapter.listener = new AsideAdapter.OnAsideClickListener() {
            @Override
            public void onAsideClicked(final AuthSession aside) {
                Analytics analyticsTracker = Analytics.with(getContext());
                Properties params = new Properties();
                params.put("action", "User Clicks on Slider");
                params.put("location", aside.region);
                analyticsTracker.track("Booky", params, null);

                if (hasListeners()) {
                    for (AsideView.OnAsideSelectedListener listener : getListeners()) {
                        listener.onAsideSelected(aside);
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // A horizontal, non-reversed layout turns the entries into a side-scrolling strip; setting
        // it after the adapter is still valid for RecyclerView.
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
    }

    @Override
    public void hideLoading() {
        // Reverses showLoading by hiding the bar and revealing the content.
        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }
}
