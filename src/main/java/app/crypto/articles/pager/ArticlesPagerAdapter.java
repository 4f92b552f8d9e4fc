/*
 * Feeds the pager one ArticleFragment per AuthSession item. It keeps its own list, appends new
 * items to it and hands the host on to each fragment.
 */
package app.crypto.articles.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.auth.model.AuthSession;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class ArticlesPagerAdapter extends FragmentPagerAdapter {

	public LinkedList<AuthSession> articles;
	public ArticleFragment.ArticlesHost listener;

	public ArticlesPagerAdapter(Context context, FragmentManager fm, ArticleFragment.ArticlesHost listener) {
		super(fm);
		this.listener = listener;
		this.articles = new LinkedList<>();
	}

	/**
	 * Appends and never replaces, so each call adds to what is shown. Null is ignored, and
	 * notifyDataSetChanged still runs for an empty list.
	 */
	public void addArticles(List<AuthSession> articles) {
		if (articles == null) {
			return;
		}

		this.articles.addAll(articles);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter only asks for a new fragment when it holds none for that position,
		// so appended items get fragments only at new positions.
		return ArticleFragment.newInstance(articles.get(position), position, listener);
	}
}
