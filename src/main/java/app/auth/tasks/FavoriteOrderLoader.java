package app.auth.tasks;

import android.content.Context;

/**
 * Turns a favourite's bill reminder off: the FavoriteSellOrderTask update with reminder period
 * "never" (the value the frequency screen uses for no reminder). Set orderId before running; the
 * updated favourite is returned.
 */
public class FavoriteOrderLoader extends FavoriteSellOrderTask {

    public FavoriteOrderLoader(Context context) {
        super(context);
        this.reminderPeriod = "never";
        this.reminderTiming = 0;
    }
}
