/*
 * Row view for a featured outlet. It inflates its own layout, shows the outlet's logo, name and an
 * estimate line, and passes clicks to an inner wrapper view. The estimate depends on estimateMode,
 * fixed at construction. Mode 1 shows the formatted time; any other mode shows Instant, or a 24 or
 * 48 hour window based on outlet.express and how old the time is.
 */
package app.ui.handlers;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.config.AppUtils;
import app.model.outlet.Outlet;
import wallet.util.WalletUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FeaturedOutletView extends LinearLayout {
    public String outletId;
    public ImageView logoView;
    public TextView nameText;
    public TextView estimateText;
    public TextView egiveCashText;
    public View wrapperView;
    public ImageView instantIcon;
    /**
     * Set by the caller at construction; 1 selects the date display, and any other value selects
     * the Instant or Within wording.
     */
    public int estimateMode;

    public Outlet outlet;

    public FeaturedOutletView(Context context, int estimateMode ) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.featured_outlet, this);
        this.logoView = (ImageView) findViewById(R.id.logo);
        this.egiveCashText = (TextView) findViewById(R.id.egivecash_additional);
        this.nameText = (TextView) findViewById(R.id.name);
        this.estimateText = (TextView) findViewById(R.id.estimate);
        this.wrapperView = findViewById(R.id.wrapper);
        this.instantIcon = (ImageView) findViewById(R.id.iconInstant);
        this.estimateMode = estimateMode;
    }

    /**
     * Must run before setEstimate in modes other than 1, because that branch reads outlet.express.
     */
    public void bind(Outlet outlet) {
        this.outlet = outlet;
        this.outletId = outlet.id;
        // The logo loads through the session component with a transparent placeholder, so the slot
        // is blank while the image loads.
        WalletUtils.getSessionComponent(logoView.getContext()).load(outlet.logoUrl)
                .placeholder(android.R.color.transparent).into(logoView);
        nameText.setText(outlet.name);

        setEstimate(outlet.lastUpdated);

        // Only outlet ids containing "egivecash" show the extra text; every other id hides it
        // again, which matters when a view is bound to a new outlet.
        if(outlet.id.contains("egivecash"))
            egiveCashText.setVisibility(View.VISIBLE);
        else
            egiveCashText.setVisibility(View.GONE);
    }

    public String getOutletId(){
        return outletId;
    }

    public void setEstimate(Date time) {
        // A null time hides the estimate with INVISIBLE rather than GONE, so the row keeps its
        // height.
        if (time != null) {
            estimateText.setVisibility(View.VISIBLE);

            SpannableStringBuilder builder;
            if(estimateMode == 1){
                builder = new SpannableStringBuilder();
                String date = AppUtils.formatDate(getContext(), time);
                SpannableString spannableString = new SpannableString(date);
                builder.append(spannableString);

                Calendar cal = Calendar.getInstance();
                // Gives the minutes from now until the time, so a past time gives a negative
                // value. A time 30 minutes ago gives -30, which is at most 10, so the instant icon
                // shows; a time 20 minutes ahead gives 20 and hides it.
                long diffTime = TimeUnit.MILLISECONDS
                        .toMinutes(time.getTime() - cal.getTimeInMillis());
                if(diffTime <= 10)
                    instantIcon.setVisibility(View.VISIBLE);
                else
                    instantIcon.setVisibility(View.GONE);
            }
            else{
                builder = new SpannableStringBuilder();
                if(outlet.express){
                    String instant = "Instant";
                    SpannableString  spannableString = new SpannableString(instant);
                    builder.append(spannableString);
                    instantIcon.setVisibility(View.VISIBLE);
                }
                else {
                    instantIcon.setVisibility(View.GONE);
                    builder.append("Within ");

                    String duration;
                    Calendar cal = Calendar.getInstance();

                    Date c = cal.getTime();
                    // Whole hours elapsed, cut down by integer division. For 24 h 59 min the value
                    // is 24 and the line reads Within 24 hours; for 25 h it reads Within 48 hours.
                    // A future time gives a negative value and also reads 24 hours.
                    long diff = (c.getTime() - time.getTime()) / 1000 / 3600;
                    if (diff <= 24) // hours since the given time
                        duration = "24 hours";
                    else
                        duration = "48 hours";

                    SpannableString spannableString = new SpannableString(duration);
                    builder.append(spannableString);
                }
            }

            // SPANNABLE keeps the builder's spans on the TextView.
            estimateText.setText(builder, TextView.BufferType.SPANNABLE);

        } else {
            estimateText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        ContextCompat.getColor(getContext(), R.color.ripple);
        AppUtils.applyRipple(wrapperView);
        wrapperView.setOnClickListener(l);
    }
}
