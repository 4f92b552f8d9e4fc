package com.braletix.coinsapp.views.viewtools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a remote image (profile pictures, ID samples) into an ImageView through Glide. The
 * placeholder shows until the image arrives, and stays when the url is empty or the load fails.
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void load(String url, ImageView imageView, int placeholderResId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderResId);
            return;
        }
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(imageView);
    }

    public void displayImage(String url, ImageView imageView, int placeholderResId) {
        load(url, imageView, placeholderResId);
    }

    public void loadImage(String url, ImageView imageView, int placeholderResId) {
        load(url, imageView, placeholderResId);
    }

    public void display(String url, ImageView imageView, int placeholderResId) {
        load(url, imageView, placeholderResId);
    }
}
