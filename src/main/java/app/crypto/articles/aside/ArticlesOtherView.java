/*
 * Contract for a view that shows a list of aside articles with loading and error states. It
 * reports More taps and item taps to registered AsideListener objects.
 */
package app.crypto.articles.aside;

import app.auth.model.AuthSession;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface ArticlesOtherView extends ListenerRegistry<ArticlesOtherView.AsideListener> {

	interface AsideListener {
		void onMoreClicked();

		void onItemClicked(AuthSession article);
	}

	void showLoading();

	void showError();

	void showArticles(List<AuthSession> articles);

	void hideLoading();
}
