/*
 * Contract for the phone-change screen: a registered listener receives the typed phone, continue,
 * the entered code and back presses, and results are pushed back through the show methods. The
 * screen's state leaves through getState and comes back through renderState as a string map.
 */
package app.settings.phone;

import app.ui.card.ListenerRegistry;

import java.util.Map;

public interface UpdatePhoneView extends ListenerRegistry<UpdatePhoneView.UpdatePhoneViewListener> {

    interface UpdatePhoneViewListener {
        void onPhoneChanged(String phone);
        void onContinue();
        void onCodeEntered(String code);
        void onBack();
    }

    void showPhoneField(String phone);
    void showCodeField();
    void showLoading();
    void hideLoading();
    void showCheckSuccess();
    void showCheckError();
    void showVerifySuccess();
    void showCodeError(String errorMsg);
    void showPhoneError(String errorMsg);
    void showVerifyError();
    void showNext();
    void showBack();
    void showCancel();
    void showDone();
    void showRetry();

    Map<String, String> getState();
    void renderState(Map<String, String> state);
}
