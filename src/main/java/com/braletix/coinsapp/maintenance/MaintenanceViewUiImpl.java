/*
 * Builds the maintenance screen's view from activity_maintenance, shows a progress dialog and an
 * HTML message on request, and relays taps on the CTA button to every registered
 * MaintenanceView.Listener as openStatusPage.
 */
package com.braletix.coinsapp.maintenance;

import android.app.ProgressDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import app.maintenance.MaintenanceView;

public class MaintenanceViewUiImpl extends BaseLifecycleAwareObservableViewUi<MaintenanceView.Listener>
    implements MaintenanceView {

 public TextView messageView;
 public Button ctaButton;
 public ProgressDialog progressDialog;

    public MaintenanceViewUiImpl(Lifecycle viewHost, LayoutInflater li, ViewGroup parent) {
  super(viewHost, li, parent);

        messageView = findViewById(com.appsflyer.R.id.message);
        ctaButton = findViewById(R.id.cta);
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener: getListeners()) {
                    listener.openStatusPage();
                }
            }
        });
    }

    @Override
 public int getLayoutResId() {
  return R.layout.activity_maintenance;
 }

    @Override
    public void showLoading() {
        // Dismissing any current dialog first means repeated loading states never leave an earlier
        // dialog on screen behind the new reference.
        hideLoading();
        progressDialog = ProgressDialog.show(getContext(), null,
                getContext().getString(R.string.loading));
    }

    @Override
    public void hideLoading() {
        // Does nothing when no dialog has been created yet or the current one is already
        // dismissed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // A null or empty message leaves the current text unchanged; any other message is parsed
        // as HTML.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(Html.fromHtml(message));
        }
    }
}
