/*
 * Listener registry contract for the article pager view, with a listener type that declares no
 * methods.
 */
package app.crypto.articles.pager;

import app.ui.card.ListenerRegistry;

public interface ArticlesMainContract extends ListenerRegistry<ArticlesMainContract.ArticlesMainListener> {

	interface ArticlesMainListener {
	}
}
