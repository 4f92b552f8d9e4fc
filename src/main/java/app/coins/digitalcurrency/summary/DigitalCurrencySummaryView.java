/*
 * Card that shows a currency summary table with a row of chart-interval labels, a convert button
 * and a retry panel. The constructor looks up the child views, hides the error panel, builds one
 * clickable label per entry in ChartIntervals.INTERVALS and wires the buttons. Every click loops
 * over the registered listeners and casts each one to
 * DigitalCurrencyListingActivity.SummaryListener, so any other listener type fails that cast when
 * clicked. Which label is selected is kept in the label views themselves through setSelected,
 * driven by selectTimeRange.
 */
package app.coins.digitalcurrency.summary;

import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.ui.card.ListenerCard;
import app.wallet.config.interval.ChartIntervals;
import app.coin.model.Coin;

import com.braletix.coinsapp.services.crypto.view.listing.DigitalCurrencyListingActivity;

import java.text.DecimalFormat;
import java.util.Arrays;

public class DigitalCurrencySummaryView extends ListenerCard<CurrencyConvertPresenter.Callback>
                                        implements CurrencyConvertPresenter {

    public TableLayout currenciesContainer;
    public LinearLayout timeRangeLabelContainer;
    public Button convertButton;

    public View errorContainer;
    public Button retryButton;
    public TextView errorMessage;
    public ProgressBar loadingIndicator;
    public DecimalFormat priceFormat;

    /**
     * Horizontal padding in pixels for both sides of every interval label, read once from a
     * dimension resource.
     */
    public final int spacing;
    /**
     * Red text-colour span built once from the status_red_50 colour resource.
     */
    public ForegroundColorSpan negativeChangeSpan;

    public DigitalCurrencySummaryView(LayoutInflater inflater, ViewGroup parentView) {
        super(inflater, parentView);

        currenciesContainer = (TableLayout) findChildView(R.id.previewContainer);
        timeRangeLabelContainer = (LinearLayout) findChildView(R.id.timeRangeLabelContainer);

        convertButton = (Button) findChildView(R.id.convert);

        loadingIndicator = (ProgressBar) findChildView(R.id.pbar);

        errorContainer = findChildView(R.id.retryContainer);
        retryButton = (Button) findChildView(R.id.retryButton);
        errorMessage = (TextView) findChildView(R.id.retryMsg);
        // The error panel starts hidden and stays so until something sets it visible through this
        // public field.
        errorContainer.setVisibility(View.GONE);

        spacing = getContext().getResources().getDimensionPixelSize(R.dimen.space_16dp);
        negativeChangeSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.status_red_50));

        // Labels are added in array order, so child i of the container matches INTERVALS[i];
        // selectTimeRange relies on that match.
        for(int index = 0; index < ChartIntervals.INTERVALS.length; index++) {
            TextView timeRangeLabel = new TextView(getContext());
            timeRangeLabel.setTextAppearance(getContext(), R.style.ChartTimeRange);
            timeRangeLabel.setText(ChartIntervals.INTERVALS[index]);

            // Final copy of the loop index for the click listener, because anonymous classes may
            // only capture effectively final locals.
            final int i = index;
            timeRangeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks this interval selected and reports it once per listener; with no
                    // listeners registered the label is not even marked.
                    for(Callback listener : getListeners()) {
                        selectTimeRange(ChartIntervals.INTERVALS[i]);

                        ((DigitalCurrencyListingActivity.SummaryListener) listener)
                            .onTimeRangeSelected(ChartIntervals.INTERVALS[i]);
                    }
                }
            });

            timeRangeLabel.setPadding(spacing, 0, spacing, 0);

            timeRangeLabelContainer.addView(timeRangeLabel);
        }

        // Opens the converter with the fixed codes "PHP" and "BTC" through each listener's
        // activity, so two listeners open it twice.
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(Callback listener : getListeners()) {
                    DigitalCurrencyListingActivity.openConverter(
                            ((DigitalCurrencyListingActivity.SummaryListener) listener).activity, "PHP", "BTC");
                }
            }
        });

        // Retry goes to every listener's onRetryClicked; this handler does not change the error
        // panel's visibility.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(Callback listener : getListeners()) {
                    ((DigitalCurrencyListingActivity.SummaryListener) listener).onRetryClicked();
                }
            }
        });
    }

    /**
     * Selects the label whose position matches timeRange in INTERVALS and deselects the rest. A
     * value not in the array gives index -1, so every label is deselected. Missing children are
     * skipped. Example: passing the third interval gives index 2, so only child 2 is selected.
     */
    public final void selectTimeRange(String timeRange) {
        int timeRangeIndex = Arrays.asList(ChartIntervals.INTERVALS).indexOf(timeRange);

        for(int i = 0; i < ChartIntervals.INTERVALS.length; i++) {
            if(timeRangeLabelContainer.getChildAt(i) != null) {
                timeRangeLabelContainer.getChildAt(i).setSelected(timeRangeIndex == i);
            }
        }
    }

    /**
     * Opens the chart for the coin through each SummaryListener's activity, once per registered
     * listener.
     */
    public void onCurrencyClicked(Coin coin, View view) {
        for(Callback listener : getListeners()) {
            DigitalCurrencyListingActivity.openChart(
                    ((DigitalCurrencyListingActivity.SummaryListener) listener).activity, coin);
        }
    }

    /**
     * Layout for this card; it must contain every id the constructor looks up, or later calls on a
     * missing view fail.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.viewui_digital_currencies_summary;
    }
}
