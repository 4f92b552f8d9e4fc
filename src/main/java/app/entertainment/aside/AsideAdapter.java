/*
 * Binds a list of AuthSession entries into a RecyclerView, with one row per entry inflated from
 * item_slider_aside. Each row loads an image from the entry's referralCode into its banner, using
 * a placeholder while it loads, and shows the username as its title. Row taps go to the public
 * listener field if one is set. The adapter keeps the list reference it was given, so callers must
 * notify it after changing that list.
 */
package app.entertainment.aside;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.model.AuthSession;

import asia.coins.mobile.R;

import java.util.List;
import wallet.util.WalletUtils;

public class AsideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public OnAsideClickListener listener;
	public List<AuthSession> asides;
	
	public AsideAdapter(List<AuthSession> items) {
		asides = items;
	}
	
	@Override
	public int getItemCount() {
		return asides.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The cast relies on every holder coming from onCreateViewHolder, which only creates
		// AsideViewHolder because the adapter has a single view type.
		AsideViewHolder asideHolder = (AsideViewHolder) holder;

		final AuthSession aside = asides.get(position);

		// setClipToOutline exists only from API 21 (Lollipop), so older devices show the banner
		// without clipping it to its outline.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			asideHolder.banner.setClipToOutline(true);
		}

		WalletUtils
				.getSessionComponent(asideHolder.itemView.getContext())
				.load(aside.referralCode)
				.placeholder(R.drawable.promotions_loading_placeholder)
				.into(asideHolder.banner);

		asideHolder.title.setText(aside.username);

		// The listener is read at click time, not at bind time, so a listener set after binding
		// still receives taps; while it is null, taps do nothing.
		asideHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAsideClicked(aside);
				}
			}
		});
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_slider_aside, parent, false);
		
		return new AsideViewHolder(itemView);
	}
	
	public class AsideViewHolder extends RecyclerView.ViewHolder {

		public ImageView banner;
		public TextView title;
		
		public AsideViewHolder(View itemView) {
			super(itemView);
			
			title =  (TextView) itemView.findViewById(R.id.title);
			banner = (ImageView) itemView.findViewById(R.id.banner);
		}
	}

	public interface OnAsideClickListener {
		public void onAsideClicked(AuthSession aside);
	}
}
