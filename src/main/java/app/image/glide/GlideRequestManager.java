/*
 * RequestManager that hands out GlideRequestBuilder instances and keeps its default options as
 * GlideOptions. as() is where every builder is created, and the typed asDrawable, asGif, asBitmap
 * and load overrides call the parent and cast its result. setRequestOptions converts plain
 * RequestOptions before they are stored, so the options later applied to each builder are
 * GlideOptions.
 */
package app.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The casts in asDrawable(), asGif(), asBitmap() and the load methods succeed only if the
 * parent's builders come from as() below.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Each call creates a new builder bound to this manager, the requested resource class and
        // the manager's context.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // GlideOptions pass through unchanged. Any other RequestOptions are applied onto a new
        // GlideOptions, so super.setRequestOptions always receives a GlideOptions.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String imageUrl) {
        // Creates a Drawable request for a URL or path string; it behaves the same as
        // loadDrawableUrl.
        return (GlideRequestBuilder<Drawable>) asDrawable().load(imageUrl);
    }

    public GlideRequestBuilder<Drawable> loadDrawableUrl(String imageUrl) {
        return (GlideRequestBuilder<Drawable>) asDrawable().load(imageUrl);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        // Creates a Drawable request for an Android resource id.
        return (GlideRequestBuilder<Drawable>) asDrawable().load(resourceId);
    }
}
