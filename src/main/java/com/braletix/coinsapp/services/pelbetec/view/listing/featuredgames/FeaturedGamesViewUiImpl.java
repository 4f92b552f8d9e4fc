/*
 * Builds a featured-games carousel: a ViewPager filled by GamesPagerAdapter, with a progress bar
 * and a retry label beside it. The adapter is given this view as its game-click listener. Game
 * taps therefore arrive in onGameClick and, like retry taps, are passed on to every registered
 * GamePageCallback. The other interface methods only switch visibility or hand games to the
 * adapter. showEmpty shows the spinner and hides the pager, onRetry reverses that, and showLoading
 * reveals the retry label.
 */
package com.braletix.coinsapp.services.pelbetec.view.listing.featuredgames;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.coins.pelbetec.featured.FeaturedGame;
import pelbetec.pager.FeaturedGamesView;
import pelbetec.pager.GameDetailFragment;
import pelbetec.pager.GamesPagerAdapter;

import java.util.List;

public class FeaturedGamesViewUiImpl extends BaseLifecycleAwareObservableViewUi<FeaturedGamesView.GamePageCallback> implements FeaturedGamesView, GameDetailFragment.OnGameClickListener {

    public TextView retryButton;
    public ViewPager gamesPager;
    public GamesPagerAdapter adapter;
    public ProgressBar progressBar;

    public FeaturedGamesViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent, FragmentManager fragmentManager) {
        super(viewHost, inflater, parent);
        this.retryButton = (TextView) findViewById(R.id.retry);
        this.gamesPager = (ViewPager) findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The retry label starts hidden, and only showLoading makes it visible again.
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is hidden after the loop whether or not any listener was notified.
                if(hasListeners()){
                    for(GamePageCallback callback : getListeners()){
                        callback.onRefresh();
                    }
                }
                retryButton.setVisibility(View.GONE);
            }
        });

        // Passing this registers the view as the OnGameClickListener the adapter takes.
        adapter = new GamesPagerAdapter(getContext(), fragmentManager, this);

        // Converts 64dp to pixels for the current screen density. For example, at density 2.0 this
        // gives 128px of side padding.
        final int horizontalMarginPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics());
        // This is 64dp minus 16dp, so 48dp, with each part rounded down separately. At density 2.0
        // that is 128 - 32 = 96px.
        final int edgeOffset = horizontalMarginPx -
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());

        // Turning clipping off while padding is set lets the neighbouring pages draw inside the
        // padding, so they peek in on both sides.
        gamesPager.setClipToPadding(false);
        gamesPager.setPadding(horizontalMarginPx, 0, horizontalMarginPx, 0);
        gamesPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one attached.
        gamesPager.setOffscreenPageLimit(3);
        // Shift pages when the first or last item is selected so the edge page is not left off-centre
        gamesPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The position argument is ignored: the shift depends only on the current item, so
                // all pages move together. With a single page, item 0 is also the last item, and
                // the first branch wins.
                if (gamesPager.getCurrentItem() == 0){
                    page.setTranslationX(-edgeOffset);
                } else {
                    if (gamesPager.getCurrentItem() == adapter.getCount()-1){
                        page.setTranslationX(edgeOffset);
                    } else {
                        page.setTranslationX(0);
                    }
                }
            }

        });
    }

    @Override
    public void onRetry() {
        // Hides the spinner and shows the pager, which undoes showEmpty.
        progressBar.setVisibility(View.GONE);
        gamesPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGameClick(FeaturedGame game, ImageView avatar) {
        if(hasListeners()){
            for(GamePageCallback callback : getListeners()){
                callback.onGameClick(game, avatar);
            }
        }
    }

    @Override
    public void showLoading() {
        // Only the retry label changes here; the progress bar and the pager are left as they are.
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        // The pager is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        progressBar.setVisibility(View.VISIBLE);
        gamesPager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showGames(List<FeaturedGame> games) {
        // Hands the list to the adapter; it neither clears earlier games nor changes any
        // visibility.
        adapter.addGames(games);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_pelbetec_featuredgames;
    }

}
