/*
 * Sends each country spinner selection, as the item position, to the presenter's
 * selectCountryCode. It reads signupView's listener when an item is selected, and it does nothing
 * while that listener is null.
 */
package app.auth.view;

import android.view.View;
import android.widget.AdapterView;


public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final SignupView signupView;

    public SpinnerSelectionListener(SignupView signupView) {
        this.signupView = signupView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SignupView.SignupListener listener = signupView.listener;
        if (listener != null) {
            ((app.auth.ui.SignupView) listener).selectCountryCode(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
