/*
 * Forwards a tap on one aside row to the adapter's OnArticleClickListener. It finds the adapter
 * through the holder's listener field, which onCreateViewHolder sets.
 */
package app.crypto.articles.aside;

import android.view.View;

import app.auth.model.AuthSession;

public class ArticleClickListener implements View.OnClickListener {

	public final ArticleViewHolder holder;
	public final AuthSession article;

	public ArticleClickListener(ArticleViewHolder holder, AuthSession article) {
		this.holder = holder;
		this.article = article;
	}

	@Override
	public void onClick(View v) {
		// A tap does nothing while the holder has no adapter or the adapter has no click listener,
		// so the listener can be set after rows are bound.
		if (holder.listener != null) {
			ArticlesAsideAdapter.OnArticleClickListener clickListener =
					((ArticlesAsideAdapter) holder.listener).listener;
			if (clickListener != null) {
				clickListener.onArticleClick(article);
			}
		}
	}
}
