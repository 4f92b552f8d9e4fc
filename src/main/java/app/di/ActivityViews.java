package app.di;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.card.CardFactory;

public class ActivityViews {

    public final AppCompatActivity activity;

    public ActivityViews(AppModule appModule, AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new CardFactory bound to this activity's inflater and lifecycle.
     */
    public CardFactory createViews() {
        return new CardFactory(LayoutInflater.from(activity), activity.getLifecycle());
    }

}
