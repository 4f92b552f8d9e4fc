/*
 * Header and list view for the amount-selection screen. showGame fills the collapsing header in
 * one of two layouts depending on hasBanner, loads the outlet logo and sets up an optional FAQ
 * link. showDenominations puts in a fresh DenominationAdapter and forwards each row tap, along
 * with the header views, to every registered listener, so the activity can use those views as
 * shared transition elements. createItemView chooses which view notices are anchored to.
 */
package com.braletix.coinsapp.services.pelbetec.view.denomination;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.bumptech.glide.load.engine.GlideException;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import app.model.outlet.Outlet;
import app.model.outlet.Transaction;
import app.image.glide.GlideRequestBuilder;
import app.coins.pelbetec.featured.FeaturedGame;
import app.pelbetec.view.denomination.DenominationAdapter;
import app.pelbetec.view.denomination.DenominationView;
import app.config.AppUtils;

import com.bumptech.glide.request.RequestListener;

import java.util.LinkedList;

public class SelectDenominationViewUiImpl extends BaseLifecycleAwareObservableViewUi<DenominationView.DenominationItemListener>
        implements DenominationView {

    public DenominationAdapter adapter;

    public CollapsingToolbarLayout collapsingToolbar;
    public ImageView photoView;
    public ImageView tintView;
    public ImageView logoView;
    public TextView labelView;
    public TextView outletNameView;
    public TextView outletCategoryView;
    public View dividerView;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    public TextView faqView;

    public FrameLayout errorContainer;

    public SelectDenominationViewUiImpl(Lifecycle owner, LayoutInflater inflater, ViewGroup parent) {
        super(owner, inflater, parent);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        photoView = (ImageView) findViewById(R.id.photo);
        tintView = (ImageView) findViewById(R.id.tint);
        logoView = (ImageView) findViewById(R.id.logo);
        labelView = (TextView) findViewById(R.id.label);
        dividerView = findViewById(R.id.divider);

        outletNameView = (TextView) findViewById(R.id.outletName);
        outletCategoryView = (TextView) findViewById(R.id.outletCategory);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        faqView = (TextView) findViewById(R.id.faq);
        errorContainer = (FrameLayout) findViewById(R.id.errorContainer);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_pelbetec_selectdenomination;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public View createItemView(boolean hasBanner) {
        // With a banner, notices attach to the whole root view; otherwise they attach to the
        // errorContainer frame.
        return hasBanner ? getView() : errorContainer;
    }

    @Override
    public void showError() {
        // Hides the progress bar and shows the list, the reverse of showLoading.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGame(Outlet outlet, FeaturedGame game, boolean hasBanner) {
        if (hasBanner) {
            // The header label uses the game's title when a game is given, else the outlet name.
            labelView.setText(game != null ? game.title : outlet.name);

            dividerView.setVisibility(View.GONE);

            GlideRequestBuilder builder = WalletUtils.getSessionComponent(getContext()).asBitmap();
            // The image source is the game's banner URL when there is a game with a non-null
            // banner, and outlet.helpText in every other case; for example, with a null game,
            // helpText is loaded.
            builder.load(game != null ? game.getBannerUrl() != null ? game.getBannerUrl() :
                    outlet.helpText : outlet.helpText);
            // On success the bitmap is set by hand and every listener's onCancel is called.
            // Returning true tells Glide the result is handled, so it does not set the resource
            // into the target again. Returning false on failure leaves failure handling to Glide.
            builder.listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target,
                                 com.bumptech.glide.load.DataSource dataSource, boolean b) {
                    photoView.setImageBitmap((Bitmap) resource);
                    if (hasListeners()) {
                        for (DenominationView.DenominationItemListener listener : getListeners()) {
                            listener.onCancel();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target,
                                 boolean b) {
                    return false;
                }
            });
            builder.into(photoView);
        } else {
            // Without a banner the photo and tint are hidden and the divider is shown, giving a
            // plain header with fixed texts.
            dividerView.setVisibility(View.VISIBLE);

            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // AppBarLayout's snap scroll flag
            params.setScrollFlags(16);
            photoView.setVisibility(View.GONE);
            tintView.setVisibility(View.GONE);
            // The params are set back on the toolbar so the changed scroll flags take effect.
            collapsingToolbar.setLayoutParams(params);

            outletNameView.setText(outlet.name);

            labelView.setText("Select an amount");
            outletCategoryView.setText("Entertainment");
        }

        // The logo loads in both layouts when logoUrl is non-null; otherwise logoView keeps
        // whatever the layout gives it.
        if (outlet.logoUrl != null) {
            WalletUtils.getSessionComponent(getContext()).load(outlet.logoUrl)
                    .into(logoView);
        }

        // The FAQ line shows only for a game with a non-empty name. Its text combines the outlet
        // name and the game title, and a tap opens game.name through AppUtils.openUrl.
        if (game != null && game.name != null && !TextUtils.isEmpty(game.name)) {
            faqView.setText(String.format("Learn how to use %s for %s", outlet.name, game.title));
            faqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(getContext(), game.name);
                }
            });
            faqView.setVisibility(View.VISIBLE);
        } else {
            faqView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDenominations(LinkedList<Transaction> denominations, boolean hasImage) {
        // Each call builds a new adapter that replaces the previous one.
        adapter = new DenominationAdapter(denominations, hasImage);
        adapter.listener = new DenominationAdapter.DenominationSelectionListener() {
            @Override
            public void onDenominationClick(Transaction item, View view) {
                if (hasListeners()) {
                    for (DenominationView.DenominationItemListener listener : getListeners()) {
                        // The header views travel with the tapped item so the listener can pass
                        // them on as shared transition elements.
                        listener.onDenominationClick(photoView, tintView, logoView, labelView, item);
                    }
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
