package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.views.JaldeTiaActivity;

import app.account.UserSession;
import f.r.a.b_2;
import f.r.a.q_2;
import f.r.a.t_2;

/**
 * Buy Load button shown on the empty favorites list.
 */
public class FavoriteJaldeTiaClickListener implements View.OnClickListener {
  public final FavoriteListFragment host;

  public FavoriteJaldeTiaClickListener(FavoriteListFragment host) {
    this.host = host;
  }

  @Override public void onClick(View v) {
    b_2.b(host.getActivity())
        .a("Load Favorites Empty_User Clicks Buy Load", (t_2) null, (q_2) null);

    Intent intent = new Intent(host.getActivity(), JaldeTiaActivity.class);
    // The session PIN goes to the buy-load screen as the "pin" extra.
    intent.putExtra("pin", UserSession.getInstance().pin);
    host.startActivity(intent);
  }
}
