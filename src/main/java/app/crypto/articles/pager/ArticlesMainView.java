/*
 * Builds a card holding a ViewPager of article pages, with neighbouring pages peeking in from both
 * sides. The view passes itself to ArticlesPagerAdapter as the ArticlesHost that each fragment
 * receives, so a card tap can reach this view's listeners. Page offsets depend on which item is
 * current.
 */
package app.crypto.articles.pager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import app.ui.card.ListenerCard;

public class ArticlesMainView extends ListenerCard<ArticlesMainContract.ArticlesMainListener>
		implements ArticlesMainContract, ArticleFragment.ArticlesHost {

	public ViewPager viewPager;
	public ArticlesPagerAdapter pagerAdapter;

	public ArticlesMainView(LayoutInflater inflater, ViewGroup container,
	                        FragmentManager fragmentManager) {
		super(inflater, container);

		viewPager = (ViewPager) findChildView(R.id.viewPager);
		pagerAdapter = new ArticlesPagerAdapter(getViewContext(), fragmentManager, this);


		final Context context = getViewContext();
		final Resources resources = context.getResources();
		final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		final int peekWidthInPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 64, displayMetrics);
		final int autoPeekWidthInPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
		// Example: at a density of 2.0, 64 dp is 128 px and 16 dp is 32 px, so peekOffset is 96
		// px.
		final int peekOffset = peekWidthInPx - autoPeekWidthInPx;

		// With equal side padding and clipping off, neighbouring pages draw inside the padding
		// area.
		viewPager.setClipToPadding(false);
		viewPager.setPadding(peekWidthInPx, 0, peekWidthInPx, 0);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);
		// Shift pages while the first or last item is selected so the edges line up
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// The check uses the current item, not the page's own position, so every page gets
				// the same shift. With a single page the first branch wins and the shift is
				// -peekOffset.
				if (viewPager.getCurrentItem() == 0) {
					page.setTranslationX(-peekOffset);
				} else if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
					page.setTranslationX(peekOffset);
				} else {
					page.setTranslationX(0);
				}
			}
		});
	}

	@Override
	public int getLayoutResId() {
		return R.layout.viewui_digitalcurrency_articles_main;
	}
}
