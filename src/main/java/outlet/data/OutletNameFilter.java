package outlet.data;

import android.text.TextUtils;

import app.cashout.outlets.OutletGroup;

/**
 * Keeps only groups whose displayName is neither null nor empty. TextUtils.isEmpty covers both.
 */
public class OutletNameFilter implements j.e.n.g_2<OutletGroup> {

    public OutletNameFilter(final j.e.n.f_2<?, ?> donutFakeField) {
    }

    @Override
    public boolean a(OutletGroup outletGroup) {
        return !TextUtils.isEmpty(outletGroup.displayName);
    }
}
