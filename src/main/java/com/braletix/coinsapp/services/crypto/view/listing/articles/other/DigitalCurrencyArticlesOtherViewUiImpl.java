/*
 * Shows a list of articles in a RecyclerView and switches between a progress bar, the list and a
 * retry text as loading moves on. The constructor looks up the three child views and hides the
 * retry text. Callers drive the state through showLoading, showArticles, hideLoading and
 * showError. showArticles puts in a fresh ArticlesAsideAdapter whose listener is this view, so a
 * tap on a row comes back through onArticleClick and goes out to every registered AsideListener.
 */
package com.braletix.coinsapp.services.crypto.view.listing.articles.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import app.auth.model.AuthSession;
import app.crypto.articles.aside.ArticlesAsideAdapter;
import app.crypto.articles.aside.ArticlesOtherView;
import app.crypto.articles.aside.DismissClickListener;

import java.util.List;

public class DigitalCurrencyArticlesOtherViewUiImpl extends BaseLifecycleAwareObservableViewUi<ArticlesOtherView.AsideListener>
        implements ArticlesOtherView,
        ArticlesAsideAdapter.OnArticleClickListener {

    public ArticlesAsideAdapter adapter;

    public TextView retryView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    public DigitalCurrencyArticlesOtherViewUiImpl(Lifecycle host, LayoutInflater inflater, ViewGroup parent) {
        super(host, inflater, parent);
        retryView = (TextView) findViewById(R.id.retry);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The retry text starts hidden, and showError is the only method in this class that makes
        // it visible; none of them hides it again.
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(new DismissClickListener(this));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_articles_list;
    }

    @Override
    public void onArticleClick(AuthSession item) {
        // Each registered listener gets the same clicked item in turn; with no listeners the click
        // is dropped.
        if (hasListeners()) {
            for (AsideListener listener : getListeners()) {
                listener.onItemClicked(item);
            }
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's space in the layout while the progress bar shows, where GONE
        // would let the layout collapse.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError() {
        // The list's visibility is left untouched, so after showLoading it stays invisible and
        // only the retry text appears.
        progressBar.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showArticles(List<AuthSession> articles) {
        // A null or empty list leaves any earlier adapter and layout manager in place; for
        // example, showArticles(emptyList) after a three-item list keeps those three rows on
        // screen.
        if (articles != null && !articles.isEmpty()) {
            adapter = new ArticlesAsideAdapter(articles);
            // The adapter reports row taps to this view, which passes them on through
            // onArticleClick.
            adapter.listener = this;

            LinearLayoutManager manager = new LinearLayoutManager(getContext());

            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
