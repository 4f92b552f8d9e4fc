/*
 * Lists travel partner options and reacts to user choices. initListeners builds a TravelViewModel
 * through its factory, starts a load and then observes load state and items. Each state drives the
 * view: spinner on while loading, off on success, a retry dialog on error. Item taps are tracked
 * with Analytics and either open the item's URL or start TravelDetailsActivity. The view's retry
 * and cancel callbacks reload or close the screen.
 */
package com.braletix.coinsapp.services.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import androidx.lifecycle.ViewModelProviders;

import com.braletix.coinsapp.services.travel.details.TravelDetailsActivity;
import com.braletix.coinsapp.services.travel.listing.viewui.TravelListingViewUiImpl;

import app.mobile.core.account.AppSession;
import app.auth.viewmodel.AuthState;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import app.auth.model.AuthSession;
import app.travel.factory.TravelViewModelFactory;
import app.kyc.status.ui.StatusView;
import app.travel.viewmodel.TravelViewModel;
import app.config.AppUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;

public class TravelListingActivity extends MessageActivity implements StatusView.Listener {

    public TravelViewModel viewModel;
    public StatusView viewUi;

    @Override
    public void initListeners() {
        TravelViewModelFactory feature = new TravelViewModelFactory(getApplication());
        // ViewModelProviders ties the model to this activity, so a configuration change reuses the
        // same instance instead of restarting the load.
        viewModel = ViewModelProviders.of(this, feature).get(TravelViewModel.class);
        viewModel.load();
        // The observers call viewUi, so initViews must have set it before the first value is
        // delivered.
        viewModel.getState().observe(this, state -> {
            // Only the status enum is read; any value other than the three LoadState cases leaves
            // the view unchanged.
            Enum status = ((AuthState) state).status;
            if (status == TravelViewModel.LoadState.SUCCESS) {
                viewUi.setLoading(false);
            } else if (status == TravelViewModel.LoadState.ERROR) {
                viewUi.showEmpty();
            } else if (status == TravelViewModel.LoadState.LOADING) {
                viewUi.setLoading(true);
            }
        });

        viewModel.getItems().observe(this, requirements -> {
            // The items arrive untyped and are passed on as a raw List; showRequirements treats
            // null or empty as nothing to show.
            List authSessions = (List) requirements;
            viewUi.showRequirements(authSessions);
        });

    }

    @Override
    public void initViews() {
        CardFactory feature = getPresenter().getCardFactory();
        getSupportFragmentManager();
        // No parent is given, so the inflated view is attached only through setContentView below.
        viewUi = new TravelListingViewUiImpl(feature.owner, feature.inflater, null);
        setContentView(viewUi.getView());
    }

    @Override
    public void onClose() {
        // Invoked by the error dialog's retry button; it runs a fresh load, and the existing
        // observers pick up the new state and items.
        viewModel.load();
    }

    @Override
    public void onPrimaryClick() {
        // Invoked by the error dialog's cancel button, so dismissing after a failed load leaves
        // the screen.
        finish();
    }

    @Override
    public void onItemSelected(AuthSession authSession) {
        Analytics feature = Analytics.with(this);
        Properties params = new Properties();
        params.put("action", "User Clicks Option");
        params.put("option", authSession.region);
        feature.track("Book Travel", params, null);

        // A session with a target URL opens that URL. Otherwise the details screen is
        // started with the session under "aside" and the session pin under "pin".
        if (authSession.hasTargetUrl()) {
            AppUtils.openUrl(this, authSession.targetUrl);
        } else {
            Intent intent = new Intent(this, TravelDetailsActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("aside", authSession);
            startActivity(intent);
        }
    }

    @Override
    public void onRetry() {
        // Reached through the listing footer tap, tracked under the same "Book Travel" event with
        // a different action before the help page is opened.
        Analytics feature = Analytics.with(this);
        Properties params = new Properties();
        params.put("action", "User Clicks FAQ");
        feature.track("Book Travel", params, null);
        AppUtils.openUrl(this, "https://support.walletly.example/hc/en-us/sections/360000053161-Travel");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle("Use Walletly for Travel");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Back via the toolbar home button closes the screen with a slide-out animation; every
            // other menu item goes to the base class.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
