/*
 * Holds an aside row, with its name text, logo image and root view. TravelAdapter binds it and
 * sets a click listener on root.
 */
package app.travel.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

public class TravelItemHolder extends RecyclerView.ViewHolder {
    public ItemListener listener;
    public TextView name;
    public ImageView logo;
    public View root;

    public TravelItemHolder(View view) {
        super(view);
        this.name = view.findViewById(R.id.name);
        this.logo = view.findViewById(R.id.logo);
        this.root = view;
    }

    /**
     * Empty interface that TravelAdapter implements so the item click listener can cast back to
     * it.
     */
    public interface ItemListener {
    }
}
