/*
 * Rows read the claims array straight from the envelope given to the constructor. getCount guards
 * against a null envelope or array, while getItem and getView index the array directly and so rely
 * on positions below getCount. Each row resolves a currency prefix, formats the amount and claim
 * date, loads the avatar, and toggles the winner badge and the divider.
 */
package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelope;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelopeRedemption;
import com.braletix.asia.coinslibrary.utils.DateParser;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.views.viewtools.ImageLoader;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * The claims of a red envelope (item_red_envelope_redemption rows): claimant, avatar, amount,
 * when it was claimed, and a badge for the biggest share. A null envelope or redemptions array
 * shows no rows.
 */
public class RedemptionListAdapter extends BaseAdapter {
    public final Context context;
    public final RedEnvelope redEnvelope;
    public final ImageLoader imageLoader;

    public RedemptionListAdapter(Context context, RedEnvelope redEnvelope) {
        this.context = context;
        this.redEnvelope = redEnvelope;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return redEnvelope == null || redEnvelope.redemptions == null ? 0 : redEnvelope.redemptions.length;
    }

    @Override
    public RedEnvelopeRedemption getItem(int position) {
        // No null check: the list only asks for positions below getCount, which is zero when the
        // envelope or array is null.
        return redEnvelope.redemptions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every field below is set on each call to clear the previous
        // claimant's values.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_red_envelope_redemption, parent, false);
        RedEnvelopeRedemption redemption = getItem(position);

        ((TextView) view.findViewById(R.id.nameText)).setText(redemption.redeemerName);
        // The claim's own currency wins; when it is null the envelope's is used.
        String currency = redemption.currency != null ? redemption.currency : redEnvelope.currency;
        // PHP gets the peso sign with no space, other codes the code and a space; with pattern
        // "#,###,##0.00", amount 1234.5 shows as "₱1,234.50" or "USD 1,234.50".
        String prefix = "PHP".equals(currency) ? "\u20B1" : currency + " ";
        ((TextView) view.findViewById(R.id.amountText)).setText(redemption.amount != null
                ? prefix + new DecimalFormat("#,###,##0.00").format(redemption.amount) : "");
        // A missing timestamp, or a null from the parser, leaves the date text empty.
        Date redeemedAt = redemption.redeemedAt != null ? DateParser.parse(redemption.redeemedAt) : null;
        ((TextView) view.findViewById(R.id.dateText)).setText(redeemedAt != null ? ContactValidator.formatRelativeDay(context, redeemedAt) : "");

        ImageView avatar = (ImageView) view.findViewById(R.id.nonBadgeImage);
        // Reset first, so a reused row without an image URL does not keep the previous avatar.
        avatar.setImageResource(R.drawable.profile);
        if (redemption.redeemerProfileImageUrl != null) {
            imageLoader.load(redemption.redeemerProfileImageUrl, avatar, R.drawable.profile);
        }
        view.findViewById(R.id.isWinnerIcon).setVisibility(redemption.isWinner ? View.VISIBLE : View.GONE);
        // The divider is hidden only under the last row: with three claims, rows 0 and 1 show it
        // and row 2 hides it.
        view.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return view;
    }
}
