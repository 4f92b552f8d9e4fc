/*
 * Builds one row of the cash-out screen by inflating the cash_out_item layout into this
 * FrameLayout and keeping its child views in public fields. Callers pass an estimate mode to the
 * constructor, call bind to fill the image, label, fee and optional estimate, and may then call
 * setCtaText and setEstimate. setEstimate picks its wording from the mode set at construction:
 * mode 1 shows a formatted date, and any other mode shows a 24 or 48 hour window.
 */
package app.ui.handlers;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.config.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Represents a single item in the Cash Out Bitcoin screen.
 */
public class CashOutItemView
    extends FrameLayout
{
    public ImageView image;
    public TextView description;
    public TextView feeText;
    public final TextView estimateText;
    /**
     * Set once in the constructor; setEstimate treats 1 as the date mode and every other value as
     * the hour-window mode.
     */
    public int estimateMode;

    public TextView ctaText;

    public CashOutItemView(Context context, int type) {
        super(context);

        estimateMode = type;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout to this view, so the findViewById
        // calls below must run after it.
        inflater.inflate(R.layout.cash_out_item, this);

        image = (ImageView)findViewById(R.id.cashOutImage);
        description = (TextView)findViewById(R.id.cashOutDescription);
        feeText = (TextView)findViewById(R.id.cashOutFeeText);
        estimateText = (TextView)findViewById(R.id.estimate);

        ctaText = (TextView)findViewById(R.id.action);
    }

    public void bind(int imageResId, String labelText, String feeAmount, String estimation) {
        // A null or empty estimation leaves the estimate view's visibility and text as they were.
        if (!TextUtils.isEmpty(estimation)) {
            estimateText.setVisibility(View.VISIBLE);
            estimateText.setText(estimation);
        }

        image.setImageResource(imageResId);
        description.setText(labelText);
        // A missing fee hides the fee view; otherwise feeAmount "0.0005 BTC" is shown as "Fee:
        // 0.0005 BTC".
        if (TextUtils.isEmpty(feeAmount)) {
            feeText.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(new SpannableString("Fee: "));
            spannable.append(feeAmount);

            feeText.setText(spannable);
        }
    }

    public void setCtaText(String ctaText) {
        this.ctaText.setText(ctaText);
    }

    public void setEstimate(Date date) {
        // A null date changes nothing.
        if (date != null) {
            estimateText.setVisibility(View.VISIBLE);

            SpannableStringBuilder spannable = null;

            if (estimateMode == 1) {
                spannable = new SpannableStringBuilder();

                String dateString = AppUtils.formatDate(getContext(), date);
                spannable.append(new SpannableString(dateString));

                Calendar calendar = Calendar.getInstance();
                long diff = TimeUnit.MILLISECONDS.toMinutes(date.getTime() - calendar.getTimeInMillis());
            } else {
                spannable = new SpannableStringBuilder();
                spannable.append("Within ");

                long dateBroadcast = date.getTime();
                Calendar today = Calendar.getInstance();
                // Elapsed milliseconds divided by 3,600,000. A date 3 hours back gives 3, which is
                // not above 24 and shows "Within 24 hours".
                long minutesToConfirmation = (today.getTime().getTime() - dateBroadcast) / 1000L / 3600L;

                String timeframe = "24 hours";
                // Only more than 24 elapsed hours switches the text: 24 gives "Within 24 hours"
                // and 25 gives "Within 48 hours". A date in the future gives a negative count and
                // stays at 24.
                if (minutesToConfirmation > 24) {
                    timeframe = "48 hours";
                }

                spannable.append(new SpannableString(timeframe));
            }

            estimateText.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

}
