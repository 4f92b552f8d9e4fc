/*
 * Lists purchasable transactions in one of two row layouts and sends a tapped row to the hosting
 * activity's onProductClick. The layout for every row is picked once, at construction, from the
 * first transaction's type. Bind, by contrast, decides per transaction through isLoad() what to
 * show. A load row shows an amount and currency taken from status, description or the name; any
 * other row shows product id, name, amount and currency.
 */
package app.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.outlet.Transaction;
import app.ui.handlers.JaldeTiaCategoryFragment;

import app.util.StringUtil;

import java.util.LinkedList;

public class LoadPackageAdapter extends RecyclerView.Adapter {
    public LinkedList<Transaction> packages;
    public LoadPackageAdapter.LoadPackageSelectListener listener;
    public boolean isLoadMode;

    public LoadPackageAdapter(LinkedList<Transaction> packages, LoadPackageAdapter.LoadPackageSelectListener listener) {
        this.packages = packages;
        this.listener = listener;
        // Only the first element is checked. A list whose first type is "Load" uses the
        // denomination layout for all rows; a null or empty list, or a null type, gives the
        // package layout.
        isLoadMode = packages != null && packages.size() > 0 && packages.get(0).type != null && packages.get(0).type.equals("Load");
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder cast holds because onCreateViewHolder only ever creates
        // LoadPackageViewHolder.
        final Transaction transaction = packages.get(position);
        ((LoadPackageAdapter.LoadPackageViewHolder) holder).bind(transaction, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, so every row shares the layout fixed by isLoadMode.
        int layoutId = isLoadMode ? R.layout.load_denomination_item : R.layout.load_package_item;
        View view = StringUtil.inflate(viewGroup, layoutId, viewGroup, false);
        return new LoadPackageAdapter.LoadPackageViewHolder(view);
    }

    public interface LoadPackageSelectListener {

    }

    public static class LoadPackageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, descriptionText, amountText, currencyText;
        public LoadPackageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            descriptionText = itemView.findViewById(R.id.description);
            amountText = itemView.findViewById(R.id.amount);
            currencyText = itemView.findViewById(R.id.currency);
        }
        public void bind(final Transaction transaction, final LoadPackageAdapter.LoadPackageSelectListener listener) {
            if(transaction.isLoad()) {
                // Both views are cleared first, so a recycled row never keeps text from its
                // previous transaction when the fields are empty.
                amountText.setText("");
                currencyText.setText("");
                // Status fills the amount view and description fills the currency view, each only
                // when non-empty; either can be set alone.
                if(!TextUtils.isEmpty(transaction.status)) amountText.setText(transaction.status);
                if(!TextUtils.isEmpty(transaction.description)) currencyText.setText(transaction.description);
                // Fall back to splitting the name into amount and currency
                if(TextUtils.isEmpty(transaction.status) && TextUtils.isEmpty(transaction.description) && !TextUtils.isEmpty(transaction.name)) {
                    // A name "100 PHP" shows "100" and "PHP". A one-word name leaves both views
                    // blank.
                    String[] words = transaction.name.split(" ");
                    if(words.length >= 2) {
                        amountText.setText(words[0]);
                        currencyText.setText(words[1]);
                    }
                }
            }else{
                nameText.setText(transaction.productId);
                descriptionText.setText(transaction.name);
                // stripTrailingZeros with toPlainString turns 100.00 into "100" and 1.50 into
                // "1.5".
                String amount = transaction.amount.stripTrailingZeros().toPlainString();
                amountText.setText(amount);
                currencyText.setText(transaction.currency);
            }
            // A new click listener replaces the old one on each bind, so a tap always carries the
            // current transaction.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks go to the activity's onProductClick. The listener must be a
                    // LoadPackageSelectImpl, and nothing happens without a JaldeTiaCategoryListener
                    // activity.
                    JaldeTiaCategoryFragment.LoadPackageSelectImpl selectImpl = (JaldeTiaCategoryFragment.LoadPackageSelectImpl) listener;
                    if(selectImpl.fragment.getActivity() != null && selectImpl.fragment.getActivity() instanceof JaldeTiaCategoryFragment.JaldeTiaCategoryListener) {
                        ((JaldeTiaCategoryFragment.JaldeTiaCategoryListener) selectImpl.fragment.getActivity()).onProductClick(transaction, selectImpl.anchor);
                    }
                }
            });
        }
    }
}
