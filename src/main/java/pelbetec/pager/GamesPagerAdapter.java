/*
 * Pager adapter that turns each featured game into a GameDetailFragment, passing type 1 and the
 * shared click listener.
 */
package pelbetec.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.coins.pelbetec.featured.FeaturedGame;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class GamesPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public LinkedList<FeaturedGame> games;
    public GameDetailFragment.OnGameClickListener listener;

    public GamesPagerAdapter(Context context, FragmentManager fm, GameDetailFragment.OnGameClickListener listener) {
        super(fm);

        this.context = context;
        this.listener = listener;
        games = new LinkedList<>();
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each game twice; a null
     * list is ignored.
     */
    public void addGames(List<FeaturedGame> games) {
        if (games != null) {
            this.games.addAll(games);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
        return GameDetailFragment.newInstance(context, this.games.get(position), position, 1, listener);
    }
}
