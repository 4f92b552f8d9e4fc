/*
 * Click handler for a FavoriteListFragment: it records an analytics event and then starts
 * JaldeTiaActivity with the session PIN as the "pin" extra.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.views.JaldeTiaActivity;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Analytics;

public class FavoriteJaldeTiaClickListener implements View.OnClickListener {
  public final FavoriteListFragment host;

  public FavoriteJaldeTiaClickListener(FavoriteListFragment host) {
    this.host = host;
  }

  @Override public void onClick(View v) {
    Analytics.with(host.getActivity())
        .track("Load Favorites Empty_User Clicks Buy Load", null, null);

    Intent intent = new Intent(host.getActivity(), JaldeTiaActivity.class);
    // The PIN is read from the AppSession singleton when the click happens, so the value current
    // at that moment is passed.
    intent.putExtra("pin", AppSession.getInstance().pin);
    host.startActivity(intent);
  }
}
