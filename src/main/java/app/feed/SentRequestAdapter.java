/*
 * Binds a list of sent payment requests to rows that show the payee, amount, date, status and
 * message, each with cancel and remind buttons. Each row gets the payee's name and picture from
 * one of three sources: a Facebook friend through FriendsManager, device contacts through
 * ContactLookup when READ_CONTACTS is granted, or the raw contact info otherwise. Binding also
 * writes the resolved name into the request's contactName. Cancel opens a confirm dialog held in
 * cancelDialog, whose buttons are wired with this adapter. Reminders and confirmed cancels go to
 * actionListener, which may be null.
 */
package app.feed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.config.AppUtils;
import app.config.ContactInfo;
import app.config.ContactLookup;
import app.config.FriendsManager;
import app.recipient.Recipient;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import fingerprint.cookie.ErrorLogger;

import com.makeramen.roundedimageview.RoundedImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import wallet.util.WalletUtils;

public class SentRequestAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<PaymentRequest> requests;
    public LayoutInflater inflater;
    public DateFormat dateFormat;
    /**
     * The rounded empty-profile drawable, reused as the badge image whenever no contact photo is
     * available.
     */
    public Bitmap placeholderBitmap;
    /**
     * The most recently shown cancel dialog. CancelClickListener dismisses it after reporting the
     * cancel, so it must be set before either dialog button can be pressed.
     */
    public AlertDialog cancelDialog;
    /**
     * Two decimals with thousands grouping, so 1234.5 becomes 1,234.50.
     */
    public static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat("#,###,##0.00");

    public SentRequestAdapter(Context context) {
        this.context = context;
        this.requests = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("MM/dd/yy");
        dateFormat.setTimeZone(TimeZone.getDefault());
        placeholderBitmap = AppUtils.toRoundedBitmap(
            BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_profile));

        this.requests = new ArrayList<>();
    }

    /**
     * Column of a data row that holds the contact photo blob.
     */
    public static final String[] DATA_COLUMNS = { "data15" };

    /**
     * Queries the contact data row whose id is appended to the Data content URI, reads its
     * DATA_COLUMNS blob and decodes it into a rounded bitmap. Returns null when no row matches or
     * the blob is empty. The finally block closes the cursor even when decoding throws.
     */
    public final Bitmap loadContactPhoto(long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contactId);
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(uri, DATA_COLUMNS, null, null, null);
        Bitmap bitmap = null;
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null)
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            return bitmap != null ? AppUtils.toRoundedBitmap(bitmap) : null;
        } finally {
            cursor.close();
        }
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
        // Ids are plain list positions.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips repeated findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView dateView;
        public TextView amountView;
        public TextView actionView;
        public QuickContactBadge contactBadge;
        public TextView messageView;
        public TextView statusView;
        public RoundedImageView avatarImage;
        public Button cancelButton;
        public Button remindButton;
    }

    /**
     * Callback for row actions. The remind button and CancelClickListener both check it for null
     * before calling it.
     */
    public interface RequestActionListener {
        void onCancelRequest(PaymentRequest request);
        void onRemindRequest(PaymentRequest request);
    }

    public RequestActionListener actionListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Checked on every bind, so granting or revoking contact access takes effect on the next
        // redraw.
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

        // Only new rows are inflated and given a ViewHolder; recycled rows already carry one in
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sent_request, null);
            ViewHolder vh = new ViewHolder();
            vh.dateView = convertView.findViewById(R.id.dateText);
            vh.amountView = convertView.findViewById(R.id.amountText);
            vh.actionView = convertView.findViewById(R.id.actionText);
            vh.contactBadge = convertView.findViewById(R.id.contactImage);
            vh.messageView = convertView.findViewById(R.id.messageText);
            vh.statusView = convertView.findViewById(R.id.statusText);
            vh.avatarImage = convertView.findViewById(R.id.nonBadgeImage);
            vh.cancelButton = convertView.findViewById(R.id.cancelRequestButton);
            vh.remindButton = convertView.findViewById(R.id.remindButton);
            convertView.setTag(vh);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Visibility is reset on every bind because a recycled row may still show the Facebook
        // avatar from an earlier request.
        holder.contactBadge.setVisibility(View.VISIBLE);
        holder.avatarImage.setVisibility(View.GONE);

        PaymentRequest request = requests.get(position);

        if (request.message != null && !request.message.trim().isEmpty()) {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(request.message);
        } else {
            // INVISIBLE rather than GONE keeps the message's space reserved when there is no
            // message.
            holder.messageView.setVisibility(View.INVISIBLE);
        }
        holder.statusView.setText(request.status);

        holder.contactBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);

        holder.amountView.setTextColor(context.getResources().getColor(R.color.button_send));

        // Facebook payer info is split on colons, and the second piece is the friend id, so a
        // value such as prefix:12345 looks up friend 12345. A known friend swaps the badge for the
        // avatar image, which is loaded from the profile picture URL and shows the profile
        // drawable while it loads.
        if (request.payerContactInfoType.equals("facebook")) {
            String[] parts = request.payerContactInfo.split(":");
            Recipient recipient = FriendsManager.getInstance().getFriend(parts[1]);
            if (recipient != null) {
                holder.actionView.setText(Html.fromHtml("Request to <b>" + recipient.name + "</b>"));
                holder.contactBadge.setVisibility(View.INVISIBLE);
                holder.avatarImage.setVisibility(View.VISIBLE);

                String profilePicUrl = ErrorLogger.getFacebookPictureUrl(context, recipient.socialId, 250, 250);
                WalletUtils.getSessionComponent(holder.avatarImage.getContext())
                    .load(profilePicUrl)
                    .placeholder(R.drawable.profile)
                    .into(holder.avatarImage);
                // The resolved name is stored on the request itself, so later reads of contactName
                // see the name this row displayed.
                request.contactName = recipient.name;

            } else {
                // An unknown friend falls back to the payer name from the request and the
                // placeholder picture.
                holder.actionView.setText(Html.fromHtml("Request to <b>" + request.payerName + "</b>"));
                holder.contactBadge.setImageBitmap(placeholderBitmap);
                request.contactName = request.payerName;
            }

        } else if (permission != PackageManager.PERMISSION_GRANTED)  {
            holder.actionView.setText(Html.fromHtml("Request to <b>" + request.payerContactInfo + "</b>"));
            holder.contactBadge.setImageBitmap(placeholderBitmap);
        } else{
            // Clears any contact URI left on a recycled badge before a new one is assigned.
            holder.contactBadge.assignContactUri(null);
            if (request.payerContactInfoType.equals("email")) {
                // ContactLookup caches ContactInfo by the payer's email. A miss loads the entry
                // once, and the get below then reads it from the cache.
                if (!ContactLookup.getInstance(context).contacts.containsKey(request.payerContactInfo)) {
                    ContactLookup.getInstance(context).loadEmailContact(request.payerContactInfo);
                }

                ContactInfo contactInfo = ContactLookup.getInstance(context).contacts.get(request.payerContactInfo);

                holder.actionView.setText(Html.fromHtml("Request to <b>" + contactInfo.displayName + "</b>"));

                request.contactName = contactInfo.displayName;

                // A lookup URI links the badge straight to the contact; otherwise the badge
                // resolves the contact by email only when it is tapped.
                if (contactInfo.lookupUri != null) {
                    holder.contactBadge.assignContactUri(contactInfo.lookupUri);
                } else {
                    holder.contactBadge.assignContactFromEmail(request.payerContactInfo, true);
                }

                // A photoId of -1 marks a contact without a photo. A photo that fails to load also
                // falls back to the placeholder.
                if (contactInfo.photoId != -1) {
                    Bitmap photo = loadContactPhoto(contactInfo.photoId);
                    if (photo != null) {
                        holder.contactBadge.setImageBitmap(photo);
                    } else {
                        holder.contactBadge.setImageBitmap(placeholderBitmap);
                    }
                } else {
                    holder.contactBadge.setImageBitmap(placeholderBitmap);
                }
            } else if (request.payerContactInfoType.equals("phone")) {
                // Same flow as the email branch, keyed by phone number and using a phone-based
                // badge lookup.
                if (!ContactLookup.getInstance(context).contacts.containsKey(request.payerContactInfo)) {
                    ContactLookup.getInstance(context).loadPhoneContact(request.payerContactInfo);
                }

                ContactInfo contactInfo = ContactLookup.getInstance(context).contacts.get(request.payerContactInfo);

                holder.actionView.setText(Html.fromHtml("Request to <b>" + contactInfo.displayName + "</b>"));

                request.contactName = contactInfo.displayName;

                if (contactInfo.lookupUri != null) {
                    holder.contactBadge.assignContactUri(contactInfo.lookupUri);
                } else {
                    holder.contactBadge.assignContactFromPhone(request.payerContactInfo, true);
                }

                if (contactInfo.photoId != -1) {
                    Bitmap photo = loadContactPhoto(contactInfo.photoId);
                    if (photo != null) {
                        holder.contactBadge.setImageBitmap(photo);
                    } else {
                        holder.contactBadge.setImageBitmap(placeholderBitmap);
                    }
                } else {
                    holder.contactBadge.setImageBitmap(placeholderBitmap);
                }
            } else {
                // Any other contact type is shown and named by its raw contact info.
                holder.actionView.setText(Html.fromHtml("Request to <b>" + request.payerContactInfo + "</b>"));
                request.contactName = request.payerContactInfo;
                holder.contactBadge.setImageBitmap(placeholderBitmap);
            }
        }

        // Any failure while formatting the date, such as a missing createdAt, shows a dash
        // instead.
        try {
            Date date = request.createdAt;
            holder.dateView.setText(dateFormat.format(date));
        } catch (Exception ex) {
            holder.dateView.setText("-");
        }

        // Non-BTC amounts are floored to three decimals and then formatted to two with
        // DecimalFormat's half-even rounding. For example, 1234.5678 becomes 1234.567 and then
        // 1,234.57 after the currency code. BTC amounts are shown in full in BigDecimal's own
        // string form.
        if (!"BTC".equals(request.currency)) {
            BigDecimal amount = request.amount;
            amount = amount.setScale(3, RoundingMode.FLOOR);
            String formattedAmount = AMOUNT_FORMAT.format(amount);
            holder.amountView.setText(request.currency + " " + formattedAmount);
        } else {
            holder.amountView.setText("BTC " + request.amount);
        }

        holder.contactBadge.setMode(ContactsContract.QuickContact.MODE_LARGE);

        // The position is stored on the button and read back at click time, so a recycled row's
        // listener acts on the request the row currently shows.
        holder.cancelButton.setTag(position);
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                final PaymentRequest request = requests.get(position);

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setPositiveButton("Yes", new CancelClickListener(SentRequestAdapter.this, request));
                dialog.setNegativeButton("No", new DismissClickListener(SentRequestAdapter.this));
                String message = "Are you sure you want to cancel your payment request to " +
                        request.getPayerName();
                dialog.setMessage(message);

                // Kept in the field so CancelClickListener can dismiss it after the Yes button
                // reports the cancel.
                cancelDialog = dialog.create();
                cancelDialog.show();
            }
        });

        holder.remindButton.setTag(position);
        holder.remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                final PaymentRequest request = requests.get(position);

                // Remind goes straight to the listener, with no confirm dialog.
                if (actionListener != null) {
                    actionListener.onRemindRequest(request);
                }
            }
        });

        return convertView;
    }
}
