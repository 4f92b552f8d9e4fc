/*
 * List adapter for open support requests. Each row binds the request subject, the public-updated
 * date, the request id prefixed with "#", and a tinted icon. When an item reports a visible
 * update, the subject is bold and the icon is tinted blue. Otherwise the subject is normal weight
 * and the icon is tinted neutral. Rows are recycled through a ViewHolder tag, so every branch
 * resets each field it touches.
 */
package app.helpcenter.issues.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import app.helpcenter.support.OpenRequestItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zendesk.support.Request;

public class HelpCenterMessageAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<OpenRequestItem> messages;
    public Context context;
    /**
     * Bold and normal span objects are created once and attached to every row's subject text.
     */
    public StyleSpan boldStyle;
    public final StyleSpan normalStyle;

    public HelpCenterMessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        messages = new ArrayList<>();
        this.context = context;
        boldStyle = new StyleSpan(Typeface.BOLD);
        normalStyle = new StyleSpan(Typeface.NORMAL);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OpenRequestItem info = (OpenRequestItem) getItem(position);
        // The row is built from the wrapped Zendesk Request; info itself supplies only the update
        // flag.
        Request request = info.request;

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_center_message_item, null);

            viewHolder = new ViewHolder();

            viewHolder.subject = (TextView)convertView.findViewById(R.id.name);
            viewHolder.date = (TextView)convertView.findViewById(R.id.date);
            viewHolder.icon = (ImageView)convertView.findViewById(com.appsflyer.R.id.icon);
            viewHolder.requestId = (TextView)convertView.findViewById(R.id.id);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A null date clears the text, so a recycled row does not keep a previous request's date.
        Date date = request.getPublicUpdatedAt();
        if (date != null)
            viewHolder.date.setText(WalletUtils.formatDateShort(date));
        else
            viewHolder.date.setText(null);

        // A new spannable is built per bind, and the chosen style span covers the whole subject,
        // from 0 to its length.
        SpannableString spannable = new SpannableString(request.getSubject());
        // Both branches set a span and an icon tint, because a recycled row keeps its last color
        // filter; otherwise a read row could stay blue.
        if (info.isUpdateVisible()) {
            spannable.setSpan(boldStyle, 0, spannable.length(), 0);
            viewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.coins_blue_50), PorterDuff.Mode.SRC_IN);
        } else {
            spannable.setSpan(normalStyle, 0, spannable.length(), 0);
            viewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.neutral_20), PorterDuff.Mode.SRC_IN);
        }

        // Renders the id as "#" followed by its string value, for example id 1234 shows as
        // "#1234".
        viewHolder.requestId.setText(
                new StringBuilder("#")
                .append(request.getId())
                .toString());
        viewHolder.subject.setText(spannable);

        return convertView;
    }

    public static class ViewHolder {
        public TextView subject;
        public TextView date;
        public ImageView icon;
        public TextView requestId;
    }
}
