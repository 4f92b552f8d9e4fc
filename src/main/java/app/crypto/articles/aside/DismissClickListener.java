/*
 * On tap, tells each registered AsideListener that More was clicked. It then hides the view's
 * retry view, whether or not any listener was registered.
 */
package app.crypto.articles.aside;

import android.view.View;

import com.braletix.coinsapp.services.crypto.view.listing.articles.other.DigitalCurrencyArticlesOtherViewUiImpl;

public class DismissClickListener implements View.OnClickListener {

	public final DigitalCurrencyArticlesOtherViewUiImpl view;

	public DismissClickListener(DigitalCurrencyArticlesOtherViewUiImpl view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if (view.hasListeners()) {

			for (ArticlesOtherView.AsideListener listener : view.getListeners()) {
				listener.onMoreClicked();
			}
		}

		view.retryView.setVisibility(View.GONE);
	}
}
