/*
 * Contract for a screen that shows a list of outlets, with a flag saying whether to notify its
 * adapter, and lets BannerBinder listeners fill each outlet's banner, pulse and heart images.
 */
package app.entertainment.listing.view;

import android.widget.ImageView;

import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface ListingView extends ListenerRegistry<ListingView.BannerBinder> {
	
	public void showItems(List<Outlet> list, boolean notifyAdapter);

	interface BannerBinder {
	    void bindItem(ImageView banner, ImageView pulse, ImageView heart, Outlet outlet);
    }
}
