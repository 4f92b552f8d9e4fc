/*
 * Holds the title and logo views of one aside row, plus the listener that ArticlesAsideAdapter
 * sets to itself when it creates the holder.
 */
package app.crypto.articles.aside;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Declares no methods; ArticleClickListener casts whatever is stored here to
	 * ArticlesAsideAdapter.
	 */
	public interface ItemListener {
	}

	public TextView titleView;
	public ImageView logoView;
	public ItemListener listener;
	public View itemView;

	public ArticleViewHolder(View itemView) {
		super(itemView);

		titleView = (TextView) itemView.findViewById(R.id.name);
		logoView = (ImageView) itemView.findViewById(R.id.logo);
		// Holds the same view that was passed to super.
		this.itemView = itemView;
	}
}
