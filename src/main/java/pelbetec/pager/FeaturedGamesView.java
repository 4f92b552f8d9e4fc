/*
 * Contract for the featured games pager. The view switches between loading, empty and game-list
 * states, and it reports refresh requests and game taps, with the tapped image view, to registered
 * callbacks.
 */
package pelbetec.pager;

import android.widget.ImageView;

import app.coins.pelbetec.featured.FeaturedGame;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface FeaturedGamesView extends ListenerRegistry<FeaturedGamesView.GamePageCallback> {

    void showLoading();
    void showEmpty();
    void showGames(List<FeaturedGame> games);
    void onRetry();

    interface GamePageCallback {
        void onRefresh();
        void onGameClick(FeaturedGame game, ImageView imageView);
    }
}
