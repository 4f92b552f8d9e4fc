package app.image.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import f.d.a.p.e_2;

/**
 * Each override re-casts the parent's result to GlideOptions, so a chained call throws
 * ClassCastException if the parent returns another options type.
 */
public final class GlideOptions extends RequestOptions
        implements Cloneable {
    @Override
    public BaseRequestOptions b(boolean flag) {
        return ((GlideOptions) super.b(flag));
    }

    @Override
    public BaseRequestOptions c() {
        // Unlike the other overrides this does not call super; it sets x on this same instance and
        // returns it, so no copy is made.
        x = true;
        return this;
    }

    @Override
    public BaseRequestOptions clone() {
        return ((GlideOptions) super.clone());
    }

    @Override
    public BaseRequestOptions d() {
        return ((GlideOptions) super.d());
    }

    @Override
    public BaseRequestOptions e() {
        return ((GlideOptions) super.e());
    }

    @Override
    public BaseRequestOptions f() {
        return ((GlideOptions) super.f());
    }

    @Override
    public BaseRequestOptions sizeMultiplier(float f) {
        return ((GlideOptions) super.sizeMultiplier(f));
    }

    @Override
    public BaseRequestOptions b(int i) {
        return ((GlideOptions) super.b(i));
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return ((GlideOptions) super.diskCacheStrategy(strategy));
    }

    @Override
    public BaseRequestOptions priority(Priority priority1) {
        return ((GlideOptions) super.priority(priority1));
    }

    @Override
    public BaseRequestOptions a(int i) {
        return ((GlideOptions) super.a(i));
    }

    @Override
    public BaseRequestOptions a(boolean flag) {
        return ((GlideOptions) super.a(flag));
    }

    @Override
    public BaseRequestOptions override(int i, int j) {
        return ((GlideOptions) super.override(i, j));
    }

    @Override
    public BaseRequestOptions a(e_2 value) {
        return ((GlideOptions) super.a(value));
    }

    @Override
    public BaseRequestOptions set(Option option, Object obj) {
        return ((GlideOptions) super.set(option, obj));
    }

    @Override
    public BaseRequestOptions decode(Class class1) {
        return ((GlideOptions) super.decode(class1));
    }

    @Override
    public BaseRequestOptions downsample(DownsampleStrategy downsamplestrategy) {
        return ((GlideOptions) super.downsample(downsamplestrategy));
    }

    /**
     * Only this override is declared to return GlideOptions; GlideRequestManager relies on that
     * when it wraps plain RequestOptions.
     */
    @Override
    public GlideOptions apply(BaseRequestOptions baserequestoptions) {
        return (GlideOptions) super.apply(baserequestoptions);
    }

    @Override
    public BaseRequestOptions a() {
        return ((GlideOptions) super.a());
    }

    @Override
    public BaseRequestOptions a(Transformation transformation) {
        // Calls transform directly with true as the second argument instead of delegating to the
        // parent's a(Transformation).
        return ((GlideOptions) transform(transformation, true));
    }
}
