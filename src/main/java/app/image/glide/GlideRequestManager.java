package app.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The casts in c(), d(), b() and the load methods succeed only if the parent's builders come from
 * as() below.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(b, this, resourceClass, f_4);
    }

    @Override
    public RequestBuilder c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    public RequestBuilder d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    public void a(RequestOptions requestOptions) {
        // GlideOptions pass through unchanged. Any other RequestOptions are applied onto a new
        // GlideOptions, so super.a always receives a GlideOptions.
        if (requestOptions instanceof GlideOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    public GlideRequestBuilder<Bitmap> b() {
        return (GlideRequestBuilder<Bitmap>) super.b();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String imageUrl) {
        // load(String) and loadDrawableUrl make the same call.
        return (GlideRequestBuilder<Drawable>) c().load(imageUrl);
    }

    public GlideRequestBuilder<Drawable> loadDrawableUrl(String imageUrl) {
        return (GlideRequestBuilder<Drawable>) c().load(imageUrl);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) c().load(resourceId);
    }
}
