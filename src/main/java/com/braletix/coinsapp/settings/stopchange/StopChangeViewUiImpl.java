/*
 * View layer of the stop-change screen. It inflates viewui_settings_stop_change, swaps between a
 * details panel and a success panel, and owns the progress and error dialogs. Taps are not handled
 * here but broadcast to every registered StopChangePresenter: the stop button to onClose,
 * back-to-home to onSubmit, done to onRetry, contact support to onCancel, and the error dialog's
 * retry to onConfirm. showAccount sets all texts up front, so the success panel is already filled
 * in when showSuccess reveals it.
 */
package com.braletix.coinsapp.settings.stopchange;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.account.ChangeRequest;
import app.stopchange.StopChangeView;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

public class StopChangeViewUiImpl extends BaseLifecycleAwareObservableViewUi<StopChangeView.StopChangePresenter> implements StopChangeView {

    /**
     * showSuccess and showLoading each make one of these two containers visible and the other
     * gone.
     */
    public RelativeLayout successContainer;
    public RelativeLayout detailsContainer;
    public Button stopChangeButton;
    public TextView backToHomeView;
    public Button doneButton;
    public TextView contactSupportView;
    public TextView stopChangeTitle;
    public TextView stopChangeMessage;
    public TextView stopChangeSuccessTitle;
    public TextView stopChangeSuccessMessage;

    /**
     * These hold the dialogs currently shown so later calls can dismiss them; both stay null until
     * first shown.
     */
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;

    public StopChangeViewUiImpl(Lifecycle owner, LayoutInflater inflater, ViewGroup parent) {
        super(owner, inflater, parent);

        // Views are looked up once here, and the click wiring below dereferences four of them, so
        // those ids must exist in the layout from getLayoutResId.
        successContainer = findChildView(R.id.successContainer);
        detailsContainer = findChildView(R.id.detailsContainer);
        stopChangeButton = findChildView(R.id.stopChange);
        backToHomeView = findChildView(R.id.backToHome);
        doneButton = findChildView(R.id.done);
        contactSupportView = findChildView(R.id.contactSupport);
        stopChangeTitle = findChildView(R.id.stopChangeTitle);
        stopChangeMessage = findChildView(R.id.stopChangeMessage);
        stopChangeSuccessTitle = findChildView(R.id.stopChangeSuccessTitle);
        stopChangeSuccessMessage = findChildView(R.id.stopChangeSuccessMessage);

        stopChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes to every registered listener in turn; with none registered it does
                // nothing.
                for (StopChangeView.StopChangePresenter listener : getListeners()) {
                    listener.onClose();
                }
            }
        });

        backToHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (StopChangeView.StopChangePresenter listener : getListeners()) {
                    listener.onSubmit();
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (StopChangeView.StopChangePresenter listener : getListeners()) {
                    listener.onRetry();
                }
            }
        });

        contactSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (StopChangeView.StopChangePresenter listener : getListeners()) {
                    listener.onCancel();
                }
            }
        });
    }


    @Override
    public int getLayoutResId() {
        return R.layout.viewui_settings_stop_change;
    }

    //---------------------------------------------------------------
    // ViewUi
    //---------------------------------------------------------------

    @Override
    public void showSuccess() {
        detailsContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        detailsContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
    }

    @Override
    public void showAccount(final ChangeRequest request) {
        // Any type other than "email" is presented as a phone-number change, both in the button
        // text and in the strings below.
        final String type = request.type.equals("email") ? "email" : "phone number";

        boolean email = request.type.equals("email");
        stopChangeButton.setText(String.format("Stop %s change", type));

        stopChangeTitle.setText(
                getContext().getString(
                        email ? R.string.home_notif_email_change_request_header :
                                R.string.home_notif_phone_change_request_header
                        )
        );
        // The message resource is formatted with the contact kind and the scheduled date and then
        // parsed as HTML. For an email request it gets "email address" and
        // WalletUtils.formatDateLong(request.scheduledAt).
        stopChangeMessage.setText(Html.fromHtml( String.format(getContext().getString(R.string.settings_stop_change_message),
                email ? "email address" : "phone number",
                WalletUtils.formatDateLong(request.scheduledAt) )));

        String capitalized = request.type.equals("email") ? "Email" : "Phone number";

        // The success texts are set now, while hidden; for an email request the title reads "Email
        // change has been canceled".
        stopChangeSuccessTitle.setText(String.format("%s change has been canceled",
                capitalized));

        stopChangeSuccessMessage.setText(String.format(getContext().getString(R.string.settings_stop_change_success_message),
                email ? "email address" : "phone number"));
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        // With true, a new progress dialog reading "Loading..." is shown and kept in
        // progressDialog. With false, that dialog is dismissed only if it exists and is showing,
        // so calling false first, or twice, does nothing extra.
        if (enabled) {
            progressDialog = ProgressDialog.show(getContext(),
                    null,
                    "Loading...");
        }
        else {
            if ((null != progressDialog) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    public void showError(String message) {
        // The dialog uses the CoinsAlertDialog style and has retry and cancel buttons around the
        // given message.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);

        builderSingle.setPositiveButton(getContext().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry calls onConfirm on every listener before dismissing, so the activity
                // starts its retry as the dialog closes.
                for (StopChangeView.StopChangePresenter listener : getListeners()) {
                    listener.onConfirm();
                }
                alertDialog.dismiss();
            }
        });

        builderSingle.setNegativeButton(
                getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no listener is told.
                        alertDialog.cancel();
                    }
                });

        builderSingle.setMessage(message);
        // An error already on screen is dismissed first, so a new one replaces it instead of
        // stacking. alertDialog then points at the new dialog, which the button handlers above
        // close.
        if ((null != alertDialog) && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = builderSingle.create();
        alertDialog.show();
    }

}
