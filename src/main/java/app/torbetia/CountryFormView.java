/*
 * A LinearLayout that inflates the country-choice form and sends clicks on its three clickable
 * views to the claim fragment. Each click handler reads the listener field when the click happens,
 * casts it to CountryFormForwarder and calls the matching fragment method: find branch, online
 * transfer or how it works. With no listener set, clicks do nothing. setListener and
 * setCountryHeader are called after construction, because the constructor is what finds the views
 * they use.
 */
package app.torbetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

public class CountryFormView extends LinearLayout {
    private Button findBranchButton;
    private Button onlineTransferButton;
    CountryFormListener listener;
    private TextView countryHeader;
    private TextView howButton;

    /**
     * Takes a string resource id; it needs countryHeader, which the constructor looks up.
     */
    public void setCountryHeader(int resId) {
        countryHeader.setText(resId);
    }

    public void setListener(CountryFormListener countryFormListener) {
        listener = countryFormListener;
    }

    public CountryFormView(Context context) {
        super(context);
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.western_union_form_country, this);
        findBranchButton = (Button) findViewById(R.id.countryButton1);
        onlineTransferButton = (Button) findViewById(R.id.countryButton2);
        countryHeader = (TextView) findViewById(R.id.countryHeader);
        howButton = (TextView) findViewById(R.id.how);

        findBranchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    ((CountryFormForwarder) listener).receiveFragment.onFindBranchClicked();
                }
            }
        });

        onlineTransferButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    ((CountryFormForwarder) listener).receiveFragment.onOnlineTransferClicked();
                }
            }
        });

        howButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    ((CountryFormForwarder) listener).receiveFragment.onHowItWorksClicked();
                }
            }
        });
    }

    /**
     * Has no methods; the click handlers reach the fragment by casting the listener to
     * CountryFormForwarder instead.
     */
    public interface CountryFormListener {
    }
}
