/*
 * Shows payment requests in a list-view adapter, reusing row views through a holder stored in each
 * view's tag. Each row reads one request: the requester's name with currency and a two-decimal
 * amount, the message, a requester avatar loaded by URL or a fixed profile image, and the creation
 * date. requests starts empty and is read directly, so callers fill it and then refresh the
 * adapter.
 */
package app.feed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.makeramen.roundedimageview.RoundedImageView;

import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;

import fingerprint.cookie.ErrorLogger;

import app.config.AppUtils;

import app.util.StringUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import wallet.util.WalletUtils;

public class PaymentRequestAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<PaymentRequest> requests;
    public LayoutInflater inflater;
    public DateFormat dateFormat;

    public PaymentRequestAdapter(Context context) {
        this.context = context;
        requests = new ArrayList<PaymentRequest>();
        inflater = LayoutInflater.from(context);
        // Dates print as two-digit month, day and year separated by slashes, in the device's
        // default time zone as read at construction.
        DateFormat df = new SimpleDateFormat("MM/dd/yy");
        df.setTimeZone(TimeZone.getDefault());
        dateFormat = df;
        AppUtils.setDefaultImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_profile));
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup root) {
        PaymentRequest request = requests.get(position);
        // Only a fresh view gets a holder. A recycled view already carries one in its tag from
        // this branch, which the cast below relies on.
        if (v == null) {
            v = inflater.inflate(R.layout.item_payment_request, null);
            PaymentRequestViewHolder h = new PaymentRequestViewHolder();
            h.dateText = v.findViewById(R.id.dateText);
            h.actionText = v.findViewById(R.id.actionText);
            h.avatarImage = v.findViewById(R.id.nonBadgeImage);
            h.messageText = v.findViewById(R.id.messageText);
            v.setTag(h);
        }
        PaymentRequestViewHolder h = (PaymentRequestViewHolder) v.getTag();
        String currency = StringUtil.join(new StringBuilder(), request.currency, " ");
        // The trimmed compare lets "PHP" match even with spaces around it from the join; a match
        // is then replaced by the peso sign.
        if (currency.trim().equals("PHP")) currency = "\u20b1";

        // amountFormat always shows two decimals with grouping, so 1234.5 renders "1,234.50", and
        // 0.5 renders "0.50".
        h.actionText.setText(request.requesterName + " requests " + currency + amountFormat.format(request.amount.stripTrailingZeros()));
        h.messageText.setText(request.message);
        String avatarUrl = request.requesterFacebookId;
        // The avatar loads only for a non-empty id that is not the literal text "null". The URL
        // asks for a 250 by 250 image, and the profile drawable shows until it arrives.
        if (avatarUrl != null && !avatarUrl.equals("") && !request.requesterFacebookId.equals("null"))
            WalletUtils.getSessionComponent(h.avatarImage.getContext()).
                    load(ErrorLogger.buildImageUrl(context, request.requesterFacebookId, 250, 250)).
                    placeholder(R.drawable.profile).
                    into(h.avatarImage);
        else {
            // Cancels a load still running from the row's previous request.
            WalletUtils.getSessionComponent(h.avatarImage.getContext()).clear(h.avatarImage);
            h.avatarImage.setImageResource(R.drawable.profile);
        }
        Date date = request.createdAt;
        h.dateText.setText(dateFormat.format(date));

        return v;
    }
    public static final DecimalFormat amountFormat = new DecimalFormat("#,###,##0.00");
    public static class PaymentRequestViewHolder {
        public TextView dateText, actionText, messageText;
        public RoundedImageView avatarImage;
    }
}
