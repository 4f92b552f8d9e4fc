/*
 * Base activity that sets up its views in a fixed order and shows error or warning cards inside a
 * container the caller gives. onCreate runs initHook, then the subclass's initViews and
 * initListeners. The presenter is built lazily from the application's client factory on first
 * request. Each card first removes any existing popupContainer view from the container, then
 * inflates and adds the new card.
 */
package app.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import app.di.ActivityViews;

import com.braletix.coinsapp.MainApplication;

public abstract class MessageActivity extends BaseActivity {

    public ActivityViews presenter;

    public abstract void initViews();
    public abstract void initListeners();

    public ActivityViews getPresenter() {
        // Built on first call and reused afterwards; the application must be a MainApplication, or
        // the cast throws ClassCastException.
        if (presenter == null) {
            MainApplication app = (MainApplication) getApplication();
            presenter = new ActivityViews(app.getClientFactory(), this);
        }
        return presenter;
    }

    public void showError(CharSequence message, View stub) {
        // stub must be a ViewGroup, or the cast throws ClassCastException; the same holds for
        // showWarning.
        showErrorCard(message, (ViewGroup) stub);
    }


    public void showWarning(CharSequence message, View stub) {
        showWarningCard(message, (ViewGroup) stub);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHook runs after super.onCreate but before initViews, so an override runs before any
        // subclass views are set up.
        initHook();

        initViews();
        initListeners();
    }

    @Deprecated
    public void initHook() {

    }

    public void showErrorCard(CharSequence message, ViewGroup container) {

        // findViewById searches the whole activity hierarchy, but the found view is removed from
        // container only.
        View oldPopup = findViewById(R.id.popupContainer);
        if (oldPopup != null) {
            container.removeView(oldPopup);
        }

        // Create new
        LayoutInflater inflater = getLayoutInflater();
        // attachToRoot is false, so inflate returns the card itself, with layout params taken from
        // container, and the card is then added explicitly.
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.card_error, container, false);

        TextView textView = popupView.findViewById(R.id.message);
        container.addView(popupView);

        textView.setText(message);
    }

    public void showWarningCard(CharSequence message, ViewGroup container) {

        View oldPopup = findViewById(R.id.popupContainer);
        if (oldPopup != null) {
            container.removeView(oldPopup);
        }

        // Create new
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.card_warning, container, false);

        // The message view is looked up inside the new card, not in the activity, so an older
        // card's text is never touched.
        TextView textView = popupView.findViewById(R.id.message);
        container.addView(popupView);

        textView.setText(message);
    }

    public void hideView(ViewGroup container){
        // GONE hides the whole container, card included, and frees its layout space; the card
        // itself stays attached.
        container.setVisibility(View.GONE);
    }
}
