/*
 * Shows a maintenance message and re-checks the server's maintenance status each time the screen
 * resumes. initListeners builds the MaintenanceViewModel and observes its state and error streams.
 * initViews creates the MaintenanceViewUiImpl and makes it the content view. Both fields must be
 * set before onCreate's message handling and onResume use them. The view UI reports CTA taps back
 * through openStatusPage, which opens the status page in a WebViewActivity.
 */
package com.braletix.coinsapp.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.auth.model.FormErrors;
import app.auth.viewmodel.AuthState;
import app.maintenance.MaintenanceView;
import app.maintenance.MaintenanceViewModel;
import app.maintenance.MaintenanceViewModelFactory;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;

import asia.coins.mobile.R;

import com.braletix.coinsapp.common.WebViewActivity;
import com.braletix.coinsapp.views.SplashActivity;

public class MaintenanceActivity extends MessageActivity implements MaintenanceView.Listener {

    public MaintenanceView viewUi;
    public MaintenanceViewModel viewModel;

    /**
     * The message extra is added only when non-null, and onCreate shows it only when the extra is
     * present.
     */
    public static void startMaintenance(Activity activity, String message) {
        Intent intent = new Intent(activity, MaintenanceActivity.class);
  if (message != null)
   intent.putExtra("message", message);
  ContextCompat.startActivity(activity, intent, null);
    }

    @Override
    public void initListeners() {
  viewModel = ViewModelProviders.
      of(this, new MaintenanceViewModelFactory(getApplication()))
      .get(MaintenanceViewModel.class);
  viewModel.getState().observe(this, new Observer<AuthState>() {
   @Override
   public void onChanged(AuthState authState) {
    Enum status = authState.status;
    if (status == MaintenanceViewModel.State.CHECK_FOR_MAINTENANCE_LOADING) {
     viewUi.showLoading();
    }
    else if (status == MaintenanceViewModel.State.CHECK_FOR_MAINTENANCE_SUCCESS) {
     viewUi.hideLoading();
    } else if (status == MaintenanceViewModel.State.CHECK_FOR_MAINTENANCE_ERROR) {
        // An error from the check leaves this screen for SplashActivity and finishes it, so the
        // app starts over from the splash flow.
        viewUi.hideLoading();
        Intent intent = new Intent(MaintenanceActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
   }
  });
  viewModel.getErrors().observe(this, new Observer<FormErrors>() {
            @Override
            public void onChanged(FormErrors formErrors) {
                // Error details are shown in the message view; showMessage ignores a null or empty
                // detail.
                viewUi.showMessage(formErrors.detail);
            }
        });
    }

    @Override
    public void initViews() {
  CardFactory factory = getPresenter().getCardFactory();
  viewUi = new MaintenanceViewUiImpl(factory.owner, factory.inflater, null);
        setContentView(viewUi.getView());
    }

    @Override
    public void openStatusPage() {
        Intent intent = new Intent(MaintenanceActivity.this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.coins_status_page));
        intent.putExtra("URL", "https://status.example/");
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  Intent intent = getIntent();
  if (intent != null) {
      if (intent.hasExtra("message")) {
        String message = intent.getStringExtra("message");
        viewUi.showMessage(message);
      }
  }
 }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen repeats the maintenance check.
        viewModel.checkMaintenance();
    }

}
