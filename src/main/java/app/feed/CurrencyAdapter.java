/*
 * Shows a recycler list with one label row followed by one row per outlet, naming each outlet's
 * default currency with a fixed label and icon. getItemViewType marks position 0 as type 0, and
 * onCreateViewHolder inflates a label row or a currency row for that type. onBindViewHolder fills
 * currency rows from outlets at position minus one, and taps reach the adapter's listener field
 * through ItemClickListener.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.outlet.Outlet;

import java.util.LinkedList;

public class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public CurrencySelectedListener listener;
    /**
     * Must be non-null before the list is laid out, because getItemCount calls size on it.
     */
    public LinkedList<Outlet> outlets;

    public interface CurrencySelectedListener {
        void onCurrencySelected(Outlet outlet);
    }

    public class CurrencyHolder extends RecyclerView.ViewHolder {
        public final CurrencyAdapter adapter = CurrencyAdapter.this;
        public TextView currencyText;
        public ImageView iconView;
        public View container;

        public CurrencyHolder(View view) {
            super(view);
            this.currencyText = (TextView) view.findViewById(R.id.currency);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.container = view.findViewById(R.id.container);
        }
    }

    public class LabelHolder extends RecyclerView.ViewHolder {
        public LabelHolder(TextView textView) {
            super(textView);
        }
    }

    // The first row is the label, so items are shifted by one
    @Override
    public int getItemCount() {
        // For example, three outlets give four rows.
        return this.outlets.size() + 1;
    }

    public CurrencyAdapter(LinkedList<Outlet> outlets, Context context) {
        this.outlets = outlets;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int iconRes = R.drawable.ic_coins_pro_small;
        // The label row has nothing to bind.
        if (viewHolder.getItemViewType() != 0) {
            CurrencyHolder currencyHolder = (CurrencyHolder) viewHolder;
            // Position 2 reads outlets index 1, which is the second outlet.
            Outlet outlet = this.outlets.get(position - 1);
            String label = outlet.defaultCurrency;
            // PBTC and PHP both show as the peso. Any code not listed below keeps its raw code as
            // the label and gets the generic icon.
            if (label.equals("PBTC") || label.equals("PHP")) {
                label = "PHP (Peso)";
                iconRes = R.drawable.ic_coins_pro_php;
            } else if (label.equals("BCH")) {
                label = "BCH (Bitcoin Cash)";
                iconRes = R.drawable.ic_coins_pro_bch;
            } else if (label.equals("BTC")) {
                label = "BTC (Bitcoin)";
                iconRes = R.drawable.ic_coins_pro_btc;
            } else if (label.equals("ETH")) {
                label = "ETH (Ethereum)";
                iconRes = R.drawable.ic_coins_pro_eth;
            } else if (label.equals("XRP")) {
                label = "XRP (XRP)";
                iconRes = R.drawable.ic_coins_pro_xrp;
            } else {
                iconRes = R.drawable.ic_coins_pro_small;
            }
            // Text and icon are written only when the label is non-empty.
            if (!(TextUtils.isEmpty(label) || iconRes == -1)) {
                currencyHolder.currencyText.setText(label);
                currencyHolder.iconView.setImageResource(iconRes);
            }
            // A new listener on each bind ties the click to the outlet now in this row, so a
            // recycled row reports the right outlet.
            currencyHolder.container.setOnClickListener(new ItemClickListener(currencyHolder, outlet));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType != 0) {
            return new CurrencyHolder(inflater.inflate(R.layout.item_coins_pro_currency, viewGroup, false));
        }
        // The root of the label layout must be a TextView, as the cast requires.
        return new LabelHolder((TextView) inflater.inflate(R.layout.item_coins_pro_label, viewGroup, false));
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
