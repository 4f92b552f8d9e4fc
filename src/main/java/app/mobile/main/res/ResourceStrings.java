package app.mobile.main.res;

import android.content.res.Resources;

/**
 * Reads strings from the app's resources, so that classes without a Context (factories, mappers)
 * can build texts.
 */
public class ResourceStrings {
    public final Resources resources;

    public ResourceStrings(Resources resources) {
        this.resources = resources;
    }

    public String getString(int resId) {
        return resources.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return resources.getString(resId, formatArgs);
    }
}
