/*
 * Connects the article pager to its data. showArticles puts a non-empty list into the view's pager
 * adapter, and listener receives the article a card tap passes on from ArticleFragment.
 */
package app.crypto.articles.pager;

import app.auth.model.AuthSession;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;

public class ArticlesPresenter implements ArticlesMainContract.ArticlesMainListener {

	public interface ArticleSelectionListener {
		void onArticleSelected(AuthSession item);
	}

	public LifecycleOwner lifecycle;
	public ArticlesViewModel viewModel;
	public ArticleSelectionListener listener;
	public ArticlesMainContract view;

	public ArticlesPresenter(LifecycleOwner lifecycle, ArticlesViewModel viewModel,
	                         ArticlesMainContract view, ArticleSelectionListener listener) {
		this.lifecycle = lifecycle;
		this.view = view;
		this.viewModel = viewModel;
		this.listener = listener;
	}

	/**
	 * Casts view to ArticlesMainView, so the view given to the constructor must be one. A null or
	 * empty list leaves the pager as it is.
	 */
	public void showArticles(List articles) {
		if (articles != null && !articles.isEmpty()) {
			ArticlesMainView view = (ArticlesMainView) this.view;
			view.pagerAdapter.addArticles(articles);
		}
	}
}
