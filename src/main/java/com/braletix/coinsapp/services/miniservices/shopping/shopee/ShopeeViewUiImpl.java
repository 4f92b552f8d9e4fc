/*
 * Renders a Shopee shopping screen. A progress bar swaps places with a scrolling container. The
 * container holds a banner, a title and web content for one chosen AuthSession, plus a horizontal
 * slider of further AuthSession items. A tap on the buy button or on a slider item sends a Segment
 * "Shopee" track event, then passes the chosen item to each registered OnAsideSelectedListener
 * while the view is active. After showLoading the container stays hidden until hideLoading runs,
 * so content set in between is not seen until then.
 */
package com.braletix.coinsapp.services.miniservices.shopping.shopee;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.auth.model.AuthSession;
import app.config.AppUtils;
import app.entertainment.aside.AsideAdapter;
import app.entertainment.aside.AsideView;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import java.util.List;

public class ShopeeViewUiImpl extends BaseLifecycleAwareObservableViewUi<AsideView.OnAsideSelectedListener>
        implements AsideView {
    public ProgressBar progressBar;
    public NestedScrollView container;
    public TextView titleView;
    public ImageView bannerImage;
    public WebView webView;

    public RecyclerView sliderView;
    public Button buyVouchersButton;

    public ShopeeViewUiImpl(Lifecycle host, LayoutInflater inflater, ViewGroup parent) {
        super(host, inflater, parent);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        container = (NestedScrollView) findViewById(R.id.container);

        bannerImage = (ImageView) findViewById(R.id.banner);
        titleView = (TextView) findViewById(com.appsflyer.R.id.title);
        buyVouchersButton = (Button) findViewById(R.id.buyVouchers);
        sliderView = (RecyclerView) findViewById(R.id.recyclerView);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    @Override
    public void showMatchedAside(final AuthSession aside) {
        // The banner image is loaded from the session's referralCode value through the component
        // returned by WalletUtils.getSessionComponent for this context.
        WalletUtils.getSessionComponent(getContext()).load(aside.referralCode).into(bannerImage);

        titleView.setText(aside.username);

        // Image loading and overlay scrollbars are set before loadContent so the page content is
        // rendered with these settings.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        AppUtils.loadContent(webView, aside.pageContent);
        // Each call replaces the button's click listener, so a tap acts on the item passed to the
        // most recent showMatchedAside call.
        buyVouchersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties ap = new Properties();
                ap.put("action","User Clicks Go to Website");
                ap.put("location",aside.region);
                Analytics.with(getContext()).track("Shopee",ap,null);

                // Listeners are notified only while isActive() is true; the analytics event above
                // is sent either way.
                if(isActive()) {
                    for (AsideView.OnAsideSelectedListener c : getListeners()) {
                        c.onAsideSelected(aside);
                    }
                }
            }
        });
    }


    @Override
    public void showAsides(List<AuthSession> items) {
        // A new adapter and layout manager are built on every call, so the slider shows exactly
        // the given list. Slider taps follow the same path as the buy button but track a different
        // action label.
        AsideAdapter adapter = new AsideAdapter(items);
        adapter.listener = new AsideAdapter.OnAsideClickListener() {
            @Override
            public void onAsideClicked(AuthSession aside) {
                Properties ap = new Properties();
                ap.put("action","User Clicks on Slider");
                ap.put("location",aside.region);
                Analytics.with(getContext()).track("Shopee",ap,null);

                if(isActive()) {
                    for (AsideView.OnAsideSelectedListener c : getListeners()) {
                        c.onAsideSelected(aside);
                    }
                }
            }
        };
        sliderView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false);
        sliderView.setLayoutManager(manager);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {return R.layout.viewui_shopping_shopee;}
}
