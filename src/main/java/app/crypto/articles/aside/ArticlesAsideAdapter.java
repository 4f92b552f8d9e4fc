/*
 * Binds a list of AuthSession items to aside rows. Each row shows username as its title and loads
 * the image at referralCode with Glide, with a skeleton over the logo until that image is ready.
 * onCreateViewHolder stores the adapter in each holder, so ArticleClickListener can read the
 * listener field at tap time. A listener set after binding still takes effect for rows already
 * shown.
 */
package app.crypto.articles.aside;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.auth.model.AuthSession;
import app.config.AppUtils;

import wallet.util.WalletUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;

import java.util.List;

public class ArticlesAsideAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements ArticleViewHolder.ItemListener {

	public interface OnArticleClickListener {
		void onArticleClick(AuthSession article);
	}

	/**
	 * The list is the caller's own reference. getItemCount reads its size on each call, so
	 * RecyclerView only sees changes after a notify call on this adapter.
	 */
	public List<AuthSession> articles;
	public OnArticleClickListener listener;

	public ArticlesAsideAdapter(List<AuthSession> articles) {
		this.articles = articles;
	}

	@Override
	public int getItemCount() {
		return articles.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ArticleViewHolder itemHolder = (ArticleViewHolder) holder;
		AuthSession item = articles.get(position);

		// showSkeleton() runs before loading and showOriginal() only once the image is ready. A
		// failed load leaves it as it is.
		final com.faltenreich.skeletonlayout.Skeleton imageView = AppUtils.createLoadingIndicator(itemHolder.logoView);
		imageView.showSkeleton();

		// The row title comes from username and the image address from referralCode.
		itemHolder.titleView.setText(item.username);

		RequestBuilder<Drawable> glideRequest = WalletUtils.getSessionComponent(
				itemHolder.logoView.getContext()).load(item.referralCode);

		RequestListener<Drawable> imeRequestListener = new ArticleImageListener(
				itemHolder,
				imageView);
		glideRequest
				.placeholder(R.drawable.ic_travel_item)
				.listener(imeRequestListener)
				.into(itemHolder.logoView);

		// A new click listener on each bind replaces the old one, so a recycled row reports the
		// item it now shows.
		itemHolder.itemView.setOnClickListener(new ArticleClickListener(itemHolder, item));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ArticleViewHolder itemHolder = new ArticleViewHolder(
				inflater.inflate(R.layout.viewui_digitalcurrency_item_aside, parent, false));
		// ArticleClickListener relies on this link to reach the adapter's click listener.
		itemHolder.listener = this;
		return itemHolder;
	}
}
