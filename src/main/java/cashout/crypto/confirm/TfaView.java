/*
 * Contract for a two-factor screen that switches between loading, error and content, tied through
 * ListenerRegistry to listeners for cancel, confirm, resend and success.
 */
package cashout.crypto.confirm;

import app.ui.card.ListenerRegistry;

public interface TfaView extends ListenerRegistry<TfaView.TfaViewListener> {
    void showLoading();

    void showError(String message);

    void showContent();

    public interface TfaViewListener  {
        void onTfaCancel();
        void onTfaConfirm();
        void onResend();
        void onSuccess();

    }
}
