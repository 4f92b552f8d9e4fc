/*
 * Draws the refresher home screen's selfie, ID and address rows and forwards taps to every
 * registered KycStatusView.Listener. All rows start hidden. showIdStatus, showStatus and
 * showUserInfo reveal the selfie, ID and address rows. setEnabled, setSubmitting and setRefreshing
 * swap each row's update link for its ok icon. It also keeps one modal progress dialog and one
 * error dialog in fields, reusing or replacing them on later calls.
 */
package com.braletix.coinsapp.kyc.refresher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import app.kyc.status.KycStatusView;

import androidx.lifecycle.Lifecycle;

public class KycRefresherHomeViewUiImpl extends BaseLifecycleAwareObservableViewUi<KycStatusView.Listener>
        implements KycStatusView {

    public ProgressBar progressBar;
    public RelativeLayout selfieContainer;
    public ImageView selfieOk;
    public TextView selfieUpdate;
    public RelativeLayout idUploadContainer;
    public TextView idUploadUpdate;
    public ImageView idUploadOk;
    public RelativeLayout addressUploadContainer;
    public TextView addressUploadUpdate;
    public ImageView addressUploadOk;
    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;

    public KycRefresherHomeViewUiImpl(Lifecycle viewHost, LayoutInflater inflater,
                                      ViewGroup parent) {
        super(viewHost, inflater, parent);

        progressBar = (ProgressBar) findChildView(R.id.progressBar);
        selfieContainer = (RelativeLayout) findChildView(R.id.selfieContainer);
        selfieOk = (ImageView) findChildView(R.id.selfieOk);
        selfieUpdate = (TextView) findChildView(R.id.selfieUpdate);
        selfieOk = (ImageView) findChildView(R.id.selfieOk);
        idUploadContainer = (RelativeLayout) findChildView(R.id.idUploadContainer);
        idUploadUpdate = (TextView) findChildView(R.id.idUploadUpdate);
        idUploadOk = (ImageView) findChildView(R.id.idUploadOk);
        addressUploadContainer = (RelativeLayout) findChildView(R.id.addressUploadContainer);
        addressUploadUpdate = (TextView) findChildView(R.id.addressUploadUpdate);
        addressUploadOk = (ImageView) findChildView(R.id.addressUploadOk);

        // A selfie-row tap reaches listeners as onClickClose and an address-row tap as
        // onClickLater; the ID row is wired only in showStatus.
        selfieUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onClickClose();
                }
            }
        });

        addressUploadUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onClickLater();
                }
            }
        });

        // Each row stays hidden until a status of its type arrives, so a type missing from the
        // statuses never shows.
        selfieContainer.setVisibility(View.GONE);
        idUploadContainer.setVisibility(View.GONE);
        addressUploadContainer.setVisibility(View.GONE);

    }

    @Override
    public void setSubmitting(boolean submitting) {
        // Exactly one of each pair is visible: true hides the update link and shows the ok icon,
        // false does the reverse.
        idUploadUpdate.setVisibility(submitting ? View.GONE : View.VISIBLE);
        idUploadOk.setVisibility(submitting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        addressUploadUpdate.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        addressUploadOk.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showStatus(VerificationStatus status) {
        idUploadContainer.setVisibility(View.VISIBLE);
        // The ID row's update link gets its listener only here, and each call replaces the
        // previous one.
        idUploadUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onClickIdVerif();
                }
            }
        });
    }

    @Override
    public void showIdStatus(VerificationStatus status) {
        selfieContainer.setVisibility(View.VISIBLE);
        // Replaces the listener set in the constructor with one that does the same thing.
        selfieUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onClickClose();
                }
            }
        });
    }

    @Override
    public void showUserInfo(VerificationStatus status) {
        // Only reveals the address row; its click listener was already set in the constructor.
        addressUploadContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_kyc_refresher_home;
    }

    @Override
    public void setEnabled(boolean enable) {
        selfieUpdate.setVisibility(enable ? View.GONE : View.VISIBLE);
        selfieOk.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVerified(boolean enable) {
        // false dismisses any dialog held. true creates a new one only when none exists or the
        // last one is not showing, so repeated loading states do not stack dialogs.
        if (!enable && progressDialog != null)
            progressDialog.dismiss();
        if (enable && (progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))) {
            progressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.loading));
        }
    }

    @Override
    public void showError(String message) {
        // Any earlier error dialog is dismissed first, so at most one is on screen.
        if (alertDialog != null)
            alertDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(getContext().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Try again closes the dialog and asks every listener to retry; Cancel below only
                // closes it.
                KycRefresherHomeViewUiImpl.this.alertDialog.cancel();
                for (KycStatusView.Listener listener : getListeners()) {
                    listener.onRetry();
                }
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KycRefresherHomeViewUiImpl.this.alertDialog.dismiss();
            }
        });
        // A null message falls back to the default error string.
        if (message != null)
            builder.setMessage(message);
        else
            builder.setMessage(getContext().getString(R.string.cash_out_error_default));

        alertDialog = builder.create();
        alertDialog.show();
    }
}
