/*
 * Card that lists price alerts in a table, with a progress bar and a retry area. Its listeners are
 * Callback objects, and each method casts them to DigitalCurrencyListingActivity. The retry button
 * asks each listener to refresh its data, a toggled alert logs an event and updates the activity's
 * view model, and a currency tap opens its chart. The error area starts hidden.
 */
package app.crypto.pricealerts;

import android.content.Context;
import android.content.res.Resources;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import asia.coins.mobile.R;

import app.coin.model.Coin;
import app.coins.digitalcurrency.summary.PriceAlertsContract;
import app.ui.card.ListenerCard;
import wallet.util.WalletUtils;

import com.braletix.coinsapp.services.crypto.view.listing.DigitalCurrencyListingActivity;

public class PriceAlertsView extends ListenerCard<PriceAlertsContract.Callback>
		implements PriceAlertsContract {

	public TableLayout alertsContainer;
	public ProgressBar loadingIndicator;
	public View errorContainer;
	public Button retryButton;
	public TextView errorMessage;

	public PriceAlertsView(LayoutInflater inflater,
	                       ViewGroup container) {
		super(inflater, container);

		alertsContainer = (TableLayout) findChildView(R.id.previewContainer);
		loadingIndicator = (ProgressBar) findChildView(R.id.pbar);
		errorContainer = findChildView(R.id.retryContainer);
		retryButton = (Button) findChildView(R.id.retryButton);
		errorMessage = (TextView) findChildView(R.id.retryMsg);

		Context context = getViewContext();
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		float autoPeekWidthInPx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(
				getViewContext(),
				R.color.status_red_50)
		);

		errorContainer.setVisibility(View.GONE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener must be a DigitalCurrencyListingActivity, or the cast throws
				// ClassCastException.
				for (Callback listener : getListeners()) {
                    DigitalCurrencyListingActivity.refreshData(
							(DigitalCurrencyListingActivity) listener
					);
				}
			}
		});
	}

	@Override
	public int getLayoutResId() {
		return R.layout.viewui_digital_currencies_price_alerts;
	}

	/**
	 * For each listener, logs a Price Chart event whose action depends on isChecked and whose
	 * currency is the coin symbol, then stores the new state through the activity's view model;
	 * switchCompat is not read. Example: isChecked true for a coin with symbol BTC logs action
	 * User Enables Alert and currency BTC.
	 */
	public void onPriceAlertToggled(final Coin coin, final CompoundButton switchCompat, boolean isChecked) {
		for (Callback listener : getListeners()) {
			WalletUtils.logEvent((DigitalCurrencyListingActivity) listener,
					"Price Chart",
					new Pair<>(
							"action",
							isChecked ? "User Enables Alert" : "User Disables Alert"),
					new Pair<>(
							"currency",
							coin.symbol));
            ((DigitalCurrencyListingActivity) listener).viewModel.setPriceAlertEnabled(coin, isChecked);
		}
	}

    /**
     * Opens the coin's chart once for each registered listener; the view argument is not read.
     */
    public void onCurrencyClicked(Coin coin, View v) {
        for (Callback listener : getListeners()) {
            DigitalCurrencyListingActivity.openChart((DigitalCurrencyListingActivity) listener, coin);
        }
    }
}
