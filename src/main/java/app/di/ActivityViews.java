/*
 * Builds per-activity view helpers: a CardFactory from the activity's inflater and lifecycle, and
 * ViewUiArgs from the activity and its inflater. Nothing is cached, so each getter returns a fresh
 * object.
 */
package app.di;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.card.CardFactory;
import app.core.main.base.viewui.ViewUiArgs;

public class ActivityViews {

    public final AppCompatActivity activity;

    public ActivityViews(AppModule appModule, AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call creates a new CardFactory bound to the activity's current lifecycle, and
     * getCardFactory delegates here, so callers that need one shared factory must keep their own
     * reference.
     */
    public CardFactory createViews() {
        return new CardFactory(LayoutInflater.from(activity), activity.getLifecycle());
    }

    public CardFactory getCardFactory() {
        return createViews();
    }

    /**
     * A new ViewUiArgs for this activity on each call; the three names are the same call.
     */
    public ViewUiArgs getViewUiArgs() {
        return new ViewUiArgs(activity, LayoutInflater.from(activity));
    }

    public ViewUiArgs newViewUiArgs() {
        return getViewUiArgs();
    }

    public ViewUiArgs createViewUiArgs() {
        return getViewUiArgs();
    }

}
