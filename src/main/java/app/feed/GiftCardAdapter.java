/*
 * Fills list rows with GiftCardMerchant entries, inflating item_gift_card only when there is no
 * recycled view and keeping the looked-up views in a GiftCardViewHolder stored as the row's tag.
 * Each row loads an image from the merchant's merchantName, shows its sortName, and tags the root
 * view with the merchant object. The items list is filled from outside, and counts and positions
 * come straight from it.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.giftcard.GiftCardMerchant;
import app.config.AppUtils;
import wallet.util.WalletUtils;

import java.util.LinkedList;

public class GiftCardAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public LinkedList<GiftCardMerchant> items;

    public static class GiftCardViewHolder {
        public ImageView image;
        public TextView name;
        public View root;
    }

    public GiftCardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built only for a fresh inflate. A recycled convertView already carries one
        // in its tag, which is read back just below in both cases.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_gift_card, null);
            GiftCardViewHolder holder = new GiftCardViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.giftCardImage);
            holder.name = (TextView) convertView.findViewById(R.id.nameText);
            holder.root = convertView.findViewById(R.id.giftCardRoot);
            convertView.setTag(holder);
        }
        GiftCardViewHolder holder = (GiftCardViewHolder) convertView.getTag();
        WalletUtils.getSessionComponent(holder.image.getContext())
                .load(this.items.get(position).merchantName)
                .placeholder(R.drawable.icon_gift_bw)
                .into(holder.image);
        holder.name.setText(this.items.get(position).sortName);
        holder.root.setTag(this.items.get(position));
        this.context.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(holder.root);
        return convertView;
    }
}
