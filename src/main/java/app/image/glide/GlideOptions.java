/*
 * Typed RequestOptions for Glide: each override calls the parent's option method and casts the
 * result, so chained calls keep the GlideOptions type. The casts rely on the parent returning
 * either this object or a clone of it, and a clone of a GlideOptions is still a GlideOptions.
 * GlideRequestManager.setRequestOptions converts any plain RequestOptions into this class, so the
 * default options of a request are always of this type.
 */
package app.image.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Key;

public final class GlideOptions extends RequestOptions
        implements Cloneable {
    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        // When the flag is true, a load fails instead of fetching the resource if it is not
        // already cached.
        return ((GlideOptions) super.onlyRetrieveFromCache(flag));
    }

    @Override
    public GlideOptions lock() {
        // Locks this same instance and returns it, so no copy is made.
        super.lock();
        return this;
    }

    @Override
    public GlideOptions clone() {
        return ((GlideOptions) super.clone());
    }

    @Override
    public GlideOptions centerCrop() {
        return ((GlideOptions) super.centerCrop());
    }

    @Override
    public GlideOptions centerInside() {
        return ((GlideOptions) super.centerInside());
    }

    @Override
    public GlideOptions circleCrop() {
        return ((GlideOptions) super.circleCrop());
    }

    @Override
    public GlideOptions sizeMultiplier(float multiplier) {
        // The multiplier must lie between 0 and 1 or Glide throws; for example, 0.5 loads the
        // image at half the target size.
        return ((GlideOptions) super.sizeMultiplier(multiplier));
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return ((GlideOptions) super.placeholder(resourceId));
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return ((GlideOptions) super.diskCacheStrategy(strategy));
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return ((GlideOptions) super.priority(priority));
    }

    @Override
    public GlideOptions error(int resourceId) {
        return ((GlideOptions) super.error(resourceId));
    }

    @Override
    public GlideOptions skipMemoryCache(boolean flag) {
        return ((GlideOptions) super.skipMemoryCache(flag));
    }

    @Override
    public GlideOptions override(int width, int height) {
        // The width and height are in pixels and replace the size Glide would otherwise take from
        // the target view.
        return ((GlideOptions) super.override(width, height));
    }

    @Override
    public GlideOptions signature(Key value) {
        return ((GlideOptions) super.signature(value));
    }

    @Override
    public GlideOptions set(Option option, Object value) {
        return ((GlideOptions) super.set(option, value));
    }

    @Override
    public GlideOptions decode(Class resourceClass) {
        return ((GlideOptions) super.decode(resourceClass));
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return ((GlideOptions) super.downsample(strategy));
    }

    @Override
    public GlideOptions apply(BaseRequestOptions options) {
        // Copies the options set on the other object onto this one; GlideRequestManager uses this
        // to turn plain RequestOptions into GlideOptions.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public GlideOptions autoClone() {
        // Locked options throw when they are changed; after autoClone, each later change works on
        // a clone instead.
        return ((GlideOptions) super.autoClone());
    }

    @Override
    public GlideOptions transform(Transformation transformation) {
        // transform(Transformation) applies it as required (isRequired true).
        return ((GlideOptions) super.transform(transformation));
    }
}
