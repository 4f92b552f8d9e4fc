/*
 * Looks up string resources by id through the Context given at construction.
 */
package app.kyc.userinfo;

import android.content.Context;

public class StringResolver {

    public Context context;

    public StringResolver(Context context) {
        this.context = context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
