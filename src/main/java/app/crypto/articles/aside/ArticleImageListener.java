package app.crypto.articles.aside;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Calls b() once an image is ready. The holder argument is not kept.
 */
public class ArticleImageListener implements RequestListener<Drawable> {

	public final f.i.a.c_2 imageView;

	public ArticleImageListener(ArticleViewHolder holder, f.i.a.c_2 imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model,
	                               Target<Drawable> target,
	                               DataSource dataSource,
	                               boolean isFirstResource) {
		imageView.b();
		// false lets Glide set the drawable on the view.
		return false;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
		return false;
	}
}
