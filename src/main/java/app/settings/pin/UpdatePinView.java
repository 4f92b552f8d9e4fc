/*
 * Contract for the PIN-change screen: a registered listener receives entered, confirmed and
 * changed PINs and back presses, and show methods drive the setup, loading, success and error
 * display. State goes out and comes back as a string map.
 */
package app.settings.pin;

import app.ui.card.ListenerRegistry;

import java.util.Map;

public interface UpdatePinView extends ListenerRegistry<UpdatePinView.UpdatePinViewListener> {

    interface UpdatePinViewListener {
        void onPinEntered(String pin);
        void onPinConfirmed(String pin);
        void onPinChanged(String pin);
        void onBack();
    }

    void showPinSetup();
    void showLoading();
    void hideLoading();
    void showPinDisabled();
    void showSuccess();
    void showPinError(String errorMsg);

    Map<String, String> getState();
    void renderState(Map<String, String> state);
}
