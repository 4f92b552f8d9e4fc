package app.cashout.sources;

import android.text.TextUtils;

import app.cashout.outlets.OutletGroup;

import j.e.n.g_2;

public class HasNamePredicate implements g_2 {

    @Override
    public boolean a(Object item) {
        //Check if outlet has a name
        OutletGroup outlet = (OutletGroup) item;
        // False for a null or empty displayName. Whitespace-only names pass.
        return !TextUtils.isEmpty(outlet.displayName);
    }
}
