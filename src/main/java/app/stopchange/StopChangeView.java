/*
 * Screen contract for stopping a pending change: the view shows loading, the request, an error or
 * success and toggles submit, while the registered presenter receives the user's actions.
 */
package app.stopchange;

import app.account.ChangeRequest;

import app.ui.card.ListenerRegistry;

public interface StopChangeView extends ListenerRegistry<StopChangeView.StopChangePresenter> {

    interface StopChangePresenter {
        void onRetry();

        void onCancel();

        void onConfirm();

        void onSubmit();

        void onClose();
    }

    void showLoading();

    void showAccount(ChangeRequest changeRequest);

    void showError(String errorMessage);

    void setSubmitEnabled(boolean enabled);

    void showSuccess();


}
