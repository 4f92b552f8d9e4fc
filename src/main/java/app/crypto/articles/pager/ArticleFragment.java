/*
 * Shows one article card in the pager. The AuthSession item comes from the fragment arguments, and
 * its referralCode image loads into the featured image behind a skeleton. The host is kept only in
 * a field. A card tap casts the host to ArticlesMainView and each registered listener to
 * ArticlesPresenter, then passes the article to that presenter's selection listener.
 */
package app.crypto.articles.pager;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import wallet.util.WalletUtils;

import app.auth.model.AuthSession;
import app.config.AppUtils;

public class ArticleFragment extends Fragment {

	public interface ArticlesHost {

	}

	public AuthSession article;

	/**
	 * The host is not in the arguments, so it stays null unless newInstance or setHost sets it,
	 * and card taps then do nothing.
	 */
	public ArticlesHost host;

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         Bundle savedInstanceState) {

		// Without arguments, article stays null: no image request is made and the featured image
		// is left as inflated.
		if (getArguments() != null) {
			article = (AuthSession) getArguments().getSerializable("aside");
            getArguments().getInt("position");
		}

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_digital_currency_article, container, false
		);

		final ImageView featuredImage = (ImageView) root.findViewById(R.id.featuredImage);
		View overlayContent = root.findViewById(R.id.frameContainer);

		// setClipToOutline exists only from API 21, so older versions skip clipping the container
		// to its outline.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			overlayContent.setClipToOutline(true);
		}

		if (article != null) {
			// showSkeleton() runs before the request starts and showOriginal() runs only in
			// onResourceReady, so a failed load never calls showOriginal().
			final com.faltenreich.skeletonlayout.Skeleton imageView = AppUtils.createLoadingIndicator(featuredImage);
			imageView.showSkeleton();

			RequestBuilder<Drawable> glideRequest = WalletUtils.getSessionComponent(
					getContext()).load(article.referralCode);

			RequestListener<Drawable> imeRequestListener = new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
				                               DataSource dataSource,
				                               boolean isFirstResource) {
					imageView.showOriginal();
					return false;
				}

				@Override
				public boolean onLoadFailed(GlideException e,
				                            Object model, Target<Drawable> target, boolean isFirstResource) {
					return false;
				}
			};

			// The placeholder shows while loading; returning false in both callbacks keeps Glide's
			// own handling of the result.
			glideRequest
					.placeholder(R.drawable.img_placeholder_1200)
					.listener(imeRequestListener)
					.into(featuredImage);
		}

		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (host != null) {
					// The host is the pager view; pass the selection on through its presenters
					ArticlesMainView mainView = (ArticlesMainView) host;
					if (mainView.hasListeners()) {
						// Each registered listener is cast to ArticlesPresenter, and its own
						// listener receives the article, which is null if the fragment had no
						// arguments.
						for (ArticlesMainContract.ArticlesMainListener listener : mainView.getListeners()) {
							((ArticlesPresenter) listener).listener.onArticleSelected(article);
						}
					}
				}
			}
		});

		return root;
	}

	/**
	 * The item and position go into arguments, which survive the fragment being recreated; host
	 * does not, because it is only set on this instance.
	 */
	public static ArticleFragment newInstance(AuthSession aside,
	                                          int position,
	                                          final ArticlesHost host) {
		Bundle args = new Bundle();
		args.putSerializable("aside", aside);
		args.putInt("position", position);
		ArticleFragment fragment = new ArticleFragment();
		fragment.setArguments(args);
		fragment.setHost(host);
		return fragment;
	}

	public void setHost(ArticlesHost host) {
		this.host = host;
	}
}
