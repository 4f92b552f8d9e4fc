/*
 * Glide request listener that swaps the skeleton for the real logo once the image is ready and
 * does nothing when the load fails.
 */
package app.crypto.articles.aside;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Calls showOriginal() once an image is ready. The holder argument is not kept.
 */
public class ArticleImageListener implements RequestListener<Drawable> {

	public final com.faltenreich.skeletonlayout.Skeleton imageView;

	public ArticleImageListener(ArticleViewHolder holder, com.faltenreich.skeletonlayout.Skeleton imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model,
	                               Target<Drawable> target,
	                               DataSource dataSource,
	                               boolean isFirstResource) {
		imageView.showOriginal();
		// Returning false lets Glide go on and put the drawable into the target itself.
		return false;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
		// Returning false keeps Glide's own failure handling, such as showing an error drawable if
		// the request has one.
		return false;
	}
}
