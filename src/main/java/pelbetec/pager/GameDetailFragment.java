/*
 * One page of the featured games pager. newInstance packs the game, position and type into the
 * arguments bundle and attaches the click listener directly. onCreateView reads the game back and
 * shows its title and image. It also makes the whole page forward taps, with the image view, to
 * the listener.
 */
package pelbetec.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.coins.pelbetec.featured.FeaturedGame;
import app.image.glide.GlideRequestManager;

import asia.coins.mobile.R;

public class GameDetailFragment extends Fragment {

    public OnGameClickListener listener;
    public FeaturedGame game;

    /**
     * Fragment.instantiate creates the fragment through its no-argument constructor and sets the
     * bundle as its arguments, so the game must be Serializable.
     */
    public static GameDetailFragment newInstance(Context context, FeaturedGame game,
                                                 int position, int type,
                                                 OnGameClickListener listener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("game", game);
        bundle.putInt("position", position);
        bundle.putInt("type", type);

        GameDetailFragment fragment = (GameDetailFragment) Fragment.instantiate(context, GameDetailFragment
                .class.getName(), bundle);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // game stays null when there are no arguments; the page then keeps the layout's defaults
        // and still forwards taps with a null game.
        if (getArguments() != null) {
            game = (FeaturedGame) getArguments().getSerializable("game");
            getArguments().getInt("position");
            getArguments().getInt("type");
        }

        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_game, container, false);

        final ImageView featuredImage = (ImageView) rootView.findViewById(R.id.featuredImage);
        TextView name = (TextView) rootView.findViewById(R.id.name);

        if (game != null) {

            name.setText(game.title);

            // load the featured image
            GlideRequestManager glideRequestManager = (GlideRequestManager) com.bumptech.glide.Glide.with(this);

            // The placeholder drawable shows until the image URL finishes loading.
            glideRequestManager.loadDrawableUrl(game.getImageUrl())
                    .placeholder(R.drawable.img_pelbetec_0009_placeholder)
                    .into(featuredImage);

        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set only through newInstance or setListener, and a page without
                // one ignores taps.
                if (listener != null) {
                    listener.onGameClick(game, featuredImage);
                }
            }
        });

        return rootView;
    }

    public void setListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    public interface OnGameClickListener {

        void onGameClick(FeaturedGame game, ImageView imageView);
    }
}
