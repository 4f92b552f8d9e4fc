/*
 * Typed RequestBuilder that GlideRequestManager.as creates for every resource class, so option and
 * load calls on a request keep returning GlideRequestBuilder and chain without casts. Most methods
 * call the parent and cast its result, which relies on the parent returning this builder or a
 * clone of it. load(String), load(Object), loadUrl and listener instead discard the parent's
 * result and return this directly, so they always hand back the same builder.
 */
package app.image.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.Key;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The arguments are passed through unchanged; GlideRequestManager.as supplies itself as the
     * manager together with its Glide instance and context.
     */
    public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int value) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(value);
    }

    /**
     * Sets the disk cache strategy exactly as diskCacheStrategy does; it just returns the narrower
     * builder type.
     */
    public GlideRequestBuilder<TranscodeType> applyTransformation(DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy is of the same class, so later changes to it leave this builder untouched.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> error(int value) {
        return (GlideRequestBuilder<TranscodeType>) super.error(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    /**
     * Named alias for skipMemoryCache(boolean), passing the same flag.
     */
    public GlideRequestBuilder<TranscodeType> setSkipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key value) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(value);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> bitmapDecodeClass) {
        // Names the resource class the loaded data should be decoded into.
        return (GlideRequestBuilder<TranscodeType>) super.decode(bitmapDecodeClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        // Loads an Android resource id instead of a URL.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String string) {
        // super.load stores the string as the model on this instance, so the same builder is
        // returned and no copy is made.
        super.load(string);
        return this;
    }

    /**
     * Same as load(String), but typed as GlideRequestBuilder so callers can keep
     * chaining without a cast.
     */
    public GlideRequestBuilder<TranscodeType> loadUrl(String string) {
        super.load(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation transformation) {
        // The transformation is applied to the decoded resource on top of any crop options already
        // set.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> other) {
        // Merges the options set on the other object into this request; values set there override
        // the ones already present here.
        return (GlideRequestBuilder<TranscodeType>) super.apply(other);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // Returns this builder rather than the parent's result, so chained calls stay typed.
        super.listener(requestListener);
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        // The model can be any object Glide can load; the declared return type is the plain
        // RequestBuilder, so callers need a cast to keep the typed methods.
        super.load(model);
        return this;
    }
}
