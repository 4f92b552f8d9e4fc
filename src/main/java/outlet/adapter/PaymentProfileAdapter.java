/*
 * Binds payment-profile outlet groups to rows that show the group name, a recipient name and an
 * account field, all read from the first item's fields map. The recipient comes from a full-name
 * field or from first, optional middle and last names. Without those, it falls back to any field
 * whose key contains "name". A tap on a row goes to every OutletItemListener of the view behind
 * the adapter's listener.
 */
package outlet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cashout.outlets.OutletGroup;
import app.model.outlet.Outlet;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.view.PaymentProfileOutletListViewUiImpl;

import outlet.view.OutletItemView;

import java.util.Iterator;
import java.util.LinkedList;

public class PaymentProfileAdapter extends RecyclerView.Adapter {
    public static class PaymentProfileViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TextView nameText, recipientNameText, fieldInfoText;

        public PaymentProfileViewHolder(View view) {
            super(view);

            itemView = view;
            nameText = itemView.findViewById(R.id.outletName);
            recipientNameText = itemView.findViewById(R.id.recipientName);
            fieldInfoText = itemView.findViewById(R.id.fieldInfo);
        }

    }

    public interface PaymentProfileListener {
    }

    /**
     * Rows are drawn from visibleOutlets, which the constructor sets to the same list object as
     * outlets.
     */
    public LinkedList<OutletGroup> outlets, visibleOutlets;

    public PaymentProfileListener listener;

    public PaymentProfileAdapter(Context context, LinkedList<OutletGroup> outlets) {
        this.outlets = outlets;
        this.visibleOutlets = outlets;
    }

    @Override
    public int getItemCount() {
        return visibleOutlets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PaymentProfileViewHolder itemHolder = (PaymentProfileViewHolder) holder;
        final OutletGroup outlet = visibleOutlets.get(position);
        Outlet outletItem = outlet.getFirstItem();

        itemHolder.nameText.setText(outlet.name);
        String recipient = "";
        StringBuilder recipientBuilder = new StringBuilder();
        // First "Ana", middle "B" and last "Cruz" give "Ana B Cruz", and without the middle name
        // "Ana Cruz"; a first name without a last name falls to the empty result below.
        if (outletItem.fields != null) {
            if (outletItem.fields.containsKey("recipient_full_name")) {
                recipient = outletItem.getFieldValue("recipient_full_name");
            } else if (outletItem.fields.containsKey("recipient_first_name") && outletItem.fields.containsKey("recipient_last_name")) {
                recipientBuilder.append(outletItem.getFieldValue("recipient_first_name"));
                if (outletItem.fields.containsKey("recipient_middle_name")) {
                    recipientBuilder.append(" ");
                    recipientBuilder.append(outletItem.getFieldValue("recipient_middle_name"));
                }
                recipientBuilder.append(" ");
                recipientBuilder.append(outletItem.getFieldValue("recipient_last_name"));

                recipient = recipientBuilder.toString();
            } else {
                recipient = recipientBuilder.toString();
            }
        }

        // Both texts are cleared first, so a recycled row doesn't keep the previous profile's
        // values.
        itemHolder.recipientNameText.setText("");
        itemHolder.fieldInfoText.setText("");

        if (!TextUtils.isEmpty(recipient)) {
            itemHolder.recipientNameText.setText(recipient);
        }

        if (outletItem.fields != null) {
            // With no recipient built, each key containing "name" overwrites the recipient text,
            // so the last such key in the map's iteration order wins; keys containing
            // "account_number" fill the info text the same way. A key containing "name" while the
            // recipient is empty never reaches the account_number check.
            for (String key : outletItem.fields.keySet()) {
                if (TextUtils.isEmpty(recipient) && key.contains("name")) {
                    itemHolder.recipientNameText.setText(outletItem.getFieldValue(key));
                } else if (key.contains("account_number")) {
                    itemHolder.fieldInfoText.setText(outletItem.getFieldValue(key));
                }
            }
        }

        itemHolder.itemView.setOnClickListener(view -> {
            PaymentProfileListener listener = this.listener;
            if (listener != null) {
                // The listener must be a PaymentProfileAdapterListener, or this cast throws
                // ClassCastException.
                for (Iterator iterator = ((com.braletix.coinsapp.services.cashin.listing.view.PaymentProfileAdapterListener) listener).outer.getListeners().iterator(); iterator.hasNext(); ) {
                    OutletItemView.OutletItemListener outletItemListener = (OutletItemView.OutletItemListener) iterator.next();
                    outletItemListener.onOutletClicked(outlet);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_profile_outlet_list_item, parent, false);
        return new PaymentProfileViewHolder(view);
    }
}
