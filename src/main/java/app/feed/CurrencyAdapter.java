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

/**
 * Position 0 holds a label row, and every later position holds an outlet.
 */
public class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public CurrencySelectedListener listener;
    public LinkedList<Outlet> outlets;

    public interface CurrencySelectedListener {
        void onCurrencySelected(Outlet directory);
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
        // There is always one more row than outlets. An empty list still shows the label.
        return this.outlets.size() + 1;
    }

    public CurrencyAdapter(LinkedList<Outlet> linkedList, Context context) {
        this.outlets = linkedList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int i2 = R.drawable.ic_coins_pro_small;
        // View type 0 is the label, which has nothing to bind.
        if (viewHolder.getItemViewType() != 0) {
            CurrencyHolder currencyHolder = (CurrencyHolder) viewHolder;
            // Outlets start one position later, so position 3 binds outlets.get(2).
            Outlet directory = this.outlets.get(i - 1);
            String str = directory.categoryName;
            // PBTC and PHP share the same peso label and icon.
            if (str.equals("PBTC") || str.equals("PHP")) {
                str = "PHP (Peso)";
                i2 = R.drawable.ic_coins_pro_php;
            } else if (str.equals("BCH")) {
                str = "BCH (Bitcoin Cash)";
                i2 = R.drawable.ic_coins_pro_bch;
            } else if (str.equals("BTC")) {
                str = "BTC (Bitcoin)";
                i2 = R.drawable.ic_coins_pro_btc;
            } else if (str.equals("ETH")) {
                str = "ETH (Ethereum)";
                i2 = R.drawable.ic_coins_pro_eth;
            } else if (str.equals("XRP")) {
                str = "XRP (XRP)";
                i2 = R.drawable.ic_coins_pro_xrp;
            } else {
                i2 = R.drawable.ic_coins_pro_small;
            }
            // With an empty name, text and icon are left untouched, so a recycled row keeps its
            // old values.
            if (!(TextUtils.isEmpty(str) || i2 == -1)) {
                currencyHolder.currencyText.setText(str);
                currencyHolder.iconView.setImageResource(i2);
            }
            // The listener is replaced on every bind so a click always refers to the outlet now
            // shown.
            currencyHolder.container.setOnClickListener(new ItemClickListener(currencyHolder, directory));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflate = LayoutInflater.from(viewGroup.getContext());
        // The view type from getItemViewType decides the layout: 0 inflates the label, anything
        // else a currency row.
        if (i != 0) {
            return new CurrencyHolder(inflate.inflate(R.layout.item_coins_pro_currency, viewGroup, false));
        }
        return new LabelHolder((TextView) inflate.inflate(R.layout.item_coins_pro_label, viewGroup, false));
    }

    @Override
    public int getItemViewType(int i) {
        if (i == 0) {
            return 0;
        }
        return 1;
    }
}
