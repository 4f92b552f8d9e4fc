/*
 * Keeps the activity's accept-waiver button enabled exactly while the watched compound button is
 * checked.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

import com.braletix.coinsapp.views.ConvertActivity;

public class ConvertCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ConvertActivity activity;

    public ConvertCheckListener(ConvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ConvertActivity convertActivity = this.activity;
        // The checked state maps straight to enabled, so unchecking disables the button again.
        convertActivity.acceptWaiverButton.setEnabled(isChecked);
    }
}
