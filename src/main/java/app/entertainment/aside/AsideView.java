/*
 * Contract for a screen that shows a loading state, one matched aside on its own and the remaining
 * asides as a list, and that lets listeners register for aside selection.
 */
package app.entertainment.aside;

import app.auth.model.AuthSession;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface AsideView extends ListenerRegistry<AsideView.OnAsideSelectedListener> {

	void showLoading();

	void showMatchedAside(AuthSession aside);

	void showAsides(List<AuthSession> asides);

	void hideLoading();

	interface OnAsideSelectedListener {
		void onAsideSelected(AuthSession aside);
	}
}
