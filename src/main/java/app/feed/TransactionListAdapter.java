/*
 * Binds account history items to recycled list rows, giving each row an action label, status,
 * avatar, amount and date/time. getView reads the items list set by setItems and reuses each row's
 * ViewHolder. It first resets the fields that later branches may hide, then branches on item type:
 * Transaction rows go through conversion, permission and direction checks, while StatusHistoryItem
 * rows are labelled by their order kind. When READ_CONTACTS is granted, email and phone
 * counterparties are resolved through the ContactLookup singleton's contact map, and
 * loadContactPhoto reads photo bytes from the contacts provider; setItems can clear that map.
 * Transaction amounts are formatted at the end of each bind, using a scale set by the wallet or
 * the coin.
 */
package app.feed;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.account.BuyOrder;
import app.account.HistoryItem;
import app.account.Order;
import app.account.Receipt;
import app.account.StatusHistoryItem;
import app.account.Transaction;
import app.account.CoinRegistry;
import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import app.config.ContactInfo;
import app.config.ContactLookup;
import fingerprint.cookie.ErrorLogger;

import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.viewtools.ExpandableTextView;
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

/**
 * Rows are rebuilt on every getView call from the item at that position. Per-row state lives only
 * in the items list and in the ViewHolder tag of each recycled view.
 */
public class TransactionListAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView. setItems replaces the reference, so the
     * adapter sees later changes made to the list that was passed in.
     */
    public ArrayList<HistoryItem> items;
    /**
     * Used for inflation, resources, the permission check, contact lookups and the content
     * resolver in loadContactPhoto.
     */
    public Context context;

    public LayoutInflater inflater;
    /**
     * Both formats are built once in the constructor and shared by all rows. Their time zone is
     * fixed to the device default at construction time.
     */
    public DateFormat dateFormat;
    public DateFormat timeFormat;

    /**
     * Fallback avatar shown whenever no contact photo is available. It is decoded once so that
     * rows never decode the drawable again.
     */
    public Bitmap defaultAvatar;

    /**
     * Single-column projection: DATA15 is the ContactsContract column holding a photo row's image
     * bytes, and loadContactPhoto reads it at index 0.
     */
    public static final String[] PROJECTION = new String[] {ContactsContract.Data.DATA15};

    /**
     * The pattern always prints two fraction digits and groups by thousands. An amount below one
     * keeps its leading zero: 0.5 gives "0.50".
     */
    public static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat("#,###,##0.00");


    public TransactionListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<HistoryItem>();
        // Month/day/two-digit-year date and 12-hour time with an AM/PM marker, each shown in its
        // own row field.
        dateFormat = new SimpleDateFormat("MM/dd/yy");
        dateFormat.setTimeZone(TimeZone.getDefault());
        timeFormat = new SimpleDateFormat("hh:mm aa");
        timeFormat.setTimeZone(TimeZone.getDefault());


        // The drawable is decoded and passed through AppUtils.toAvatarBitmap once here.
        // loadContactPhoto applies the same step to contact photos, so fallback and real avatars
        // are shaped alike.
        defaultAvatar = AppUtils.toAvatarBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_profile));
    }

    /**
     * Swaps in a new list. With imageReset true it also clears the ContactLookup map, so the next
     * bind of each email or phone row loads its contact again. Nothing here notifies observers, so
     * rows change only when the list redraws, for example after notifyDataSetChanged.
     */
    public void setItems(ArrayList<HistoryItem> items, boolean imageReset) {
        this.items = items;

        if(imageReset) {
            ContactLookup.getInstance(context).clearContacts();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to the item and change when the list
        // is reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before the view is prepared, so position must lie within the current
        // items list.
        HistoryItem item = items.get(position);

        // Checked on every bind, so a grant or revocation takes effect on the next redraw. It
        // selects between the plain getAction label and the contact-resolving path below.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

        View view = convertView;
        ViewHolder holder;

        // Only a fresh row is inflated and has its child lookups cached. A recycled convertView
        // already carries its ViewHolder in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_coins_transaction, null);
            holder = new ViewHolder();
            holder.timeText = (TextView) view.findViewById(R.id.timeText);
            holder.dateText = (TextView) view.findViewById(R.id.dateText);
            holder.amountText = (ExpandableTextView) view.findViewById(R.id.amountText);
            holder.actionText = (TextView) view.findViewById(R.id.actionText);
            holder.contactImage = (QuickContactBadge) view.findViewById(R.id.contactImage);
            holder.messageText = (TextView) view.findViewById(R.id.messageText);
            holder.statusText = (TextView) view.findViewById(R.id.statusText);

            holder.nonBadgeImage = (RoundedImageView) view.findViewById(R.id.nonBadgeImage);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // reset
        holder.contactImage.setVisibility(View.VISIBLE);
        // A recycled row keeps the previous item's avatar and visibilities, so these defaults are
        // restored before any branch runs. Branches that hide the status or show the rounded image
        // rely on this reset for the next row.
        holder.contactImage.setImageBitmap(defaultAvatar);
        holder.nonBadgeImage.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.VISIBLE);

        if (item instanceof Transaction) {
            Transaction transaction = ((Transaction) item);
            holder.amountText.setVisibility(View.VISIBLE);
            // Restored on every Transaction bind because one envelope branch turns the oval shape
            // off, and the view may be reused afterwards.
            holder.nonBadgeImage.setOval(true);

            // A null or whitespace-only note hides the message. INVISIBLE rather than GONE keeps
            // the row's layout height unchanged.
            if (transaction.note != null && !transaction.note.trim().isEmpty()) {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(transaction.note);
            } else {
                holder.messageText.setVisibility(View.INVISIBLE);
            }

            // Known codes get fixed labels and any other code is shown as is; for example, a code
            // "reversed" would appear verbatim.
            if(transaction.transactionCode.equals("success")){
                holder.statusText.setText("Payment successful");
            }else if(transaction.transactionCode.equals("pending")){
                holder.statusText.setText("Waiting for confirmations");
            }else if(transaction.transactionCode.equals("failed")){
                holder.statusText.setText("Payment failed");
            }else {
                holder.statusText.setText(transaction.transactionCode);
            }


            holder.contactImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Every branch below assigns it: '-' for outgoing and '+' otherwise. It is prefixed to
            // the amount text at the end.
            char sign;

            // A conversion row needs both a non-null attachmentInfo and the hasAttachment flag.
            // The badge is detached from any contact and shows the convert icon.
            if (transaction.attachmentInfo != null && transaction.hasAttachment) {
                //conversion
                holder.contactImage.assignContactUri(null);
                holder.contactImage.setImageResource(R.drawable.icon_convert);

                // The direction picks which currency the label names: outgoing names the target,
                // anything else names the source.
                if (transaction.type.equals("outgoing")) {
                    // converted to
                    sign = '-';

                    holder.amountText.setTextColor(context.getResources().getColor(R.color.button_receive));
                    holder.actionText.setText("Converted to " + transaction.attachmentInfo.displayTargetCurrency());
                } else {
                    // converted from
                    sign = '+';

                    holder.amountText.setTextColor(context.getResources().getColor(R.color.button_send));
                    holder.actionText.setText("Converted from " + transaction.attachmentInfo.displaySourceCurrency());
                }
            } else {
                // Records whether an external account is attached; later branches use it to choose
                // charge labels and images.
                boolean has_externalAccount = false;
                if (transaction.externalAccount != null) {
                    has_externalAccount = true;
                }
                if (has_externalAccount) {
                    // These assignments write into the Transaction held in items, so they persist
                    // after this bind and feed the branches below. An outgoing row gets the
                    // requester name as its wallet address and senderAccount "name". An incoming
                    // row takes its counterparty from the sender name or from the payer contact
                    // info, depending on the contact type.
                    if (transaction.type.equals("outgoing")) {
                        transaction.walletAddress =
                                transaction.externalAccount.requesterName;
                        transaction.senderAccount = "name";
                    } else {
                        if (transaction.externalAccount.payerContactInfoType.equals("facebook")) {
                            transaction.counterparty =
                                    transaction.externalAccount.senderName;
                        } else {
                            transaction.counterparty =
                                    transaction.externalAccount.payerContactInfo;
                        }
                    }
                }

                // Without contact permission no contact lookup happens: the label comes from the
                // item's HTML action text and the default avatar stays.
                if (!hasPermission) {
                    holder.actionText.setText(Html.fromHtml(item.getAction()));
                    holder.contactImage.setImageBitmap(defaultAvatar);
                    if (transaction.type.equals("outgoing")) {
                        sign = '-';

                        holder.amountText.setTextColor(context.getResources().getColor(R.color.button_receive));
                    } else {
                        sign = '+';

                        holder.amountText.setTextColor(context.getResources().getColor(R.color.button_send));

                        // Only incoming rows are relabelled here; outgoing rows keep the getAction
                        // text.
                        if(has_externalAccount){

                            // The display name is used only when it is non-null, non-empty and not
                            // the literal string "null", which would otherwise be shown as a name.
                            if(transaction.externalAccount.getDisplayName() != null
                                    && !transaction.externalAccount.getDisplayName().isEmpty()
                                    && !transaction.externalAccount.getDisplayName().equals("null"))
                            {
                                holder.actionText.setText(Html.fromHtml("You charged <b>" + transaction.externalAccount.getDisplayName() + "</b>"));
                            }

                            // For this contact type the payer contact info is split on ':' and
                            // element 1 goes into ErrorLogger.buildPictureUrl. The result loads
                            // into the rounded image, which takes the hidden badge's place and
                            // shows the profile drawable until loading finishes.
                            if(transaction.externalAccount.payerContactInfoType.equals("facebook")){
                                holder.contactImage.setVisibility(View.INVISIBLE);
                                holder.nonBadgeImage.setVisibility(View.VISIBLE);
                                holder.nonBadgeImage.setImageResource(R.drawable.profile);
                                String walletAddressString = transaction.externalAccount.payerContactInfo;
                                String[] arr = walletAddressString.split(":");
                                String imageUrl = arr[1];
                                String url = ErrorLogger.buildPictureUrl(context, imageUrl, 250, 250);
                                WalletUtils.getSessionComponent(holder.nonBadgeImage.getContext())
                                        .load(url)
                                        .placeholder(R.drawable.profile).into(holder.nonBadgeImage);

                            }
                        }else if(transaction.paymentType != null) {
                            // Without an external account, a payment type marks an envelope row.
                            // The badge is hidden, a square envelope image is shown, the status is
                            // hidden and the label names the payment type's sender.
                            holder.contactImage.setVisibility(View.INVISIBLE);
                            holder.nonBadgeImage.setVisibility(View.VISIBLE);
                            holder.nonBadgeImage.setOval(false);
                            holder.nonBadgeImage.setImageResource(R.drawable.ic_redenvelope);
                            holder.actionText.setText(Html.fromHtml("Ang Pao from <b>" + transaction.paymentType.senderName + "</b>"));
                            holder.statusText.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // With permission, outgoing rows are matched in this order: fixed-address
                    // crypto payout, order payment, operations account, email, phone-like value,
                    // then a raw account fallback. The first match wins.
                    if (transaction.type.equals("outgoing")) {
                        sign = '-';

                        holder.amountText.setTextColor(context.getResources().getColor(R.color.button_receive));
                        // Clearing the contact URI stops a recycled badge from opening the
                        // previous row's contact. Branches that resolve a contact set it again.
                        holder.contactImage.assignContactUri(null);

                        // Matches only when the currency is one of the three listed, the wallet
                        // address equals one fixed address and a confirmation code is present.
                        // Otherwise the next check may still label the row as an order payment.
                        if (transaction.currency != null && ((transaction.currency.equals("BCH") || transaction.currency.equals("XRP")) || transaction.currency.equals("ETH")) && transaction.walletAddress != null && transaction.walletAddress.equals("mint@payments.example")  && !TextUtils.isEmpty(transaction.confirmationCode)) {
                            holder.actionText.setText("Sent money to External Account");
                        } else if (transaction.confirmationCode != null && !transaction.confirmationCode.isEmpty()) {
                            holder.actionText.setText(Html.fromHtml("Payment for order #" + AppUtils.truncate(transaction.confirmationCode)));
                            holder.contactImage.setImageResource(R.drawable.app_icon);
                        } else if (transaction.isOpsAccount()) {
                            holder.actionText.setText(Html.fromHtml("You paid <b>Paylane</b>"));
                            holder.contactImage.setImageResource(R.drawable.app_icon);
                        } else if (transaction.walletAddress != null && transaction.walletAddress.contains("@")) {
                            // A wallet address containing '@' is treated as an email. The contact
                            // is loaded into the shared ContactLookup map only when the key is
                            // missing, so each address is resolved once until setItems clears the
                            // map. The get below dereferences its result, so the load must leave
                            // an entry for the key.
                            if(!ContactLookup.getInstance(context).contacts.containsKey(transaction.walletAddress)){
                                ContactLookup.getInstance(context).loadEmailContact(transaction.walletAddress);
                            }

                            ContactInfo contactInfo = ContactLookup.getInstance(context).contacts.get(transaction.walletAddress);

                            holder.actionText.setText(Html.fromHtml("You paid <b>" + contactInfo.displayName + "</b>"));
                            // A stored lookup URI binds the badge directly. Otherwise the badge
                            // resolves the contact from the email itself when it is tapped.
                            if(contactInfo.lookupUri != null){
                                holder.contactImage.assignContactUri(contactInfo.lookupUri);
                            }else{
                                holder.contactImage.assignContactFromEmail(transaction.walletAddress, true);
                            }


                            // A photoId of -1 skips the provider query. A photo that fails to load
                            // also falls back to the default avatar.
                            if (contactInfo.photoId != -1) {
                                Bitmap photo = loadContactPhoto(contactInfo.photoId);
                                if (photo != null) {
                                    holder.contactImage.setImageBitmap(photo);
                                } else {
                                    holder.contactImage.setImageBitmap(defaultAvatar);
                                }
                            } else {
                                holder.contactImage.setImageBitmap(defaultAvatar);
                            }
                        } else if (transaction.walletAddress != null &&
                                transaction.walletAddress.length() > 1 &&
                                AppUtils.isNumeric(transaction.walletAddress.substring(1))) {
                            // A value longer than one character is treated as a phone number when
                            // everything after its first character passes AppUtils.isNumeric; for
                            // "+123" the part checked is "123". Resolution then mirrors the email
                            // branch, using phone lookups.
                            if(!ContactLookup.getInstance(context).contacts.containsKey(transaction.walletAddress)){
                                ContactLookup.getInstance(context).loadPhoneContact(transaction.walletAddress);
                            }

                            ContactInfo contactInfo = ContactLookup.getInstance(context).contacts.get(transaction.walletAddress);

                            holder.actionText.setText(Html.fromHtml("You paid <b>" + contactInfo.displayName + "</b>"));
                            if(contactInfo.lookupUri != null){
                                holder.contactImage.assignContactUri(contactInfo.lookupUri);
                            }else{
                                holder.contactImage.assignContactFromPhone(transaction.getWalletAddress(), true);
                            }

                            if (contactInfo.photoId != -1) {
                                Bitmap photo = loadContactPhoto(contactInfo.photoId);
                                if (photo != null) {
                                    holder.contactImage.setImageBitmap(photo);
                                } else {
                                    holder.contactImage.setImageBitmap(defaultAvatar);
                                }
                            } else {
                                holder.contactImage.setImageBitmap(defaultAvatar);
                            }
                        } else {
                            // Fallback label, which starts as the wallet address. A non-empty
                            // counterpartyAccount replaces it only when there is no external
                            // account; otherwise the two listed sender types get the truncated
                            // address plus "...". Example: an outgoing external-account row had
                            // senderAccount set to "name" above, so it shows the requester name
                            // untruncated.
                            String counterpartyAccount = transaction.walletAddress;

                            if(!TextUtils.isEmpty(transaction.counterpartyAccount) &&
                                    !has_externalAccount) {
                                counterpartyAccount =
                                        transaction.counterpartyAccount;
                            } else if(transaction.senderAccount.equals("bitcoin") || transaction.senderAccount.equals("internalcoin")) {
                                counterpartyAccount = AppUtils.truncate(counterpartyAccount) + "...";
                            }

                            holder.actionText.setText(Html.fromHtml("You paid <b>" + counterpartyAccount + "</b>"));
                        }

                    } else {
                        // Incoming rows are matched in this order: missing counterparty,
                        // fixed-address payout, display name, incoming transfer, provider name,
                        // account checks, email, phone-like value, then raw value. The first match
                        // wins.
                        sign = '+';

                        holder.amountText.setTextColor(context.getResources().getColor(R.color.button_send));
                        holder.contactImage.assignContactUri(null);

                        // A null, blank or "null" counterparty is labelled as an external account.
                        // For an incoming row with an external account, the counterparty was set
                        // above from that account, so this test depends on that data.
                        if (transaction.counterparty == null || transaction.counterparty.trim().equals("") || (transaction.counterparty.trim().equalsIgnoreCase("null"))) {
                            holder.actionText.setText("Received money from External Account");
                            holder.contactImage.setImageBitmap(defaultAvatar);
                        } else if (transaction.currency != null && ((transaction.currency.equals("BCH") || transaction.currency.equals("XRP"))) && transaction.counterparty != null && transaction.counterparty.equals("mint@payments.example") && !TextUtils.isEmpty(transaction.paymentCode)) {
                            // Reached only for the two listed currencies, when the counterparty is
                            // one fixed address and a payment code is present.
                            holder.actionText.setText("Received money from External Account");
                        } else if (!TextUtils.isEmpty(transaction.counterpartyDisplayName)) {

                            // A non-empty counterparty display name takes priority over every
                            // later check, including contact lookup.
                            holder.actionText.setText(Html.fromHtml("<b>" + transaction.counterpartyDisplayName + "</b>" + " paid you"));
                            holder.contactImage.setImageBitmap(defaultAvatar);

                        } else if (transaction.isIncomingCoinsTransfer()) {
                            holder.actionText.setText(Html.fromHtml("Received funds from order " + transaction.getAccountTag()));
                            holder.contactImage.setImageResource(R.drawable.app_icon);
                        } else if (!TextUtils.isEmpty(transaction.providerName)) {
                            // Charge labels prefer the external account's display name, using the
                            // same null, empty and "null" test as above, and fall back to the
                            // provider name.
                            if (has_externalAccount) {

                                if (transaction.externalAccount.getDisplayName() != null
                                        && !transaction.getExternalAccount().getDisplayName().isEmpty()
                                        && !transaction.getExternalAccount().getDisplayName().equals("null")) {
                                    holder.actionText.setText(Html.fromHtml("You charged <b>" + transaction.getExternalAccount().getDisplayName() + "</b>"));
                                } else {
                                    holder.actionText.setText(Html.fromHtml("You charged <b>" + transaction.getProviderName() + "</b>"));
                                }

                                // Same picture loading as in the no-permission branch: element 1
                                // of the payer info, split on ':', becomes the picture URL source.
                                if (transaction.getExternalAccount().payerContactInfoType.equals("facebook")) {
                                    holder.contactImage.setVisibility(View.INVISIBLE);
                                    holder.nonBadgeImage.setVisibility(View.VISIBLE);
                                    holder.nonBadgeImage.setImageResource(R.drawable.profile);
                                    String walletAddressString = transaction.getExternalAccount().payerContactInfo;
                                    String[] arr = walletAddressString.split(":");
                                    String imageUrl = arr[1];
                                    String url = ErrorLogger.buildPictureUrl(context, imageUrl, 250, 250);
                                    WalletUtils.getSessionComponent(holder.nonBadgeImage.getContext())
                                            .load(url)
                                            .placeholder(R.drawable.profile).into(holder.nonBadgeImage);

                                }
                            } else if (transaction.paymentType != null) {
                                // A payment type without an external account shows the envelope
                                // image and hides the status.
                                holder.contactImage.setVisibility(View.INVISIBLE);
                                holder.nonBadgeImage.setVisibility(View.VISIBLE);
                                holder.nonBadgeImage.setImageResource(R.drawable.ic_redenvelope);
                                holder.actionText.setText(Html.fromHtml("Ang Pao from <b>" + transaction.paymentType.getSenderName() + "</b>"));
                                holder.statusText.setVisibility(View.INVISIBLE);
                            } else if (transaction.providerName.equals("Paylane")) {
                                // The provider named in the condition gets a generic label instead
                                // of its own name.
                                holder.actionText.setText(Html.fromHtml("Received a payment"));
                            } else {
                                holder.actionText.setText(Html.fromHtml("<b>" + transaction.getProviderName() + "</b> paid you"));
                            }
                        } else if (transaction.isCoinsAccount()) {

                            // This check and the next two give the generic received label with the
                            // app icon; the last two compare against fixed addresses.
                            holder.actionText.setText(Html.fromHtml("Received a payment"));
                            holder.contactImage.setImageResource(R.drawable.app_icon);


                        } else if (transaction.counterparty != null && transaction.counterparty.equals("collector@payments.example")){

                            holder.actionText.setText(Html.fromHtml("Received a payment"));
                            holder.contactImage.setImageResource(R.drawable.app_icon);


                        } else if (transaction.counterparty != null && transaction.getEmail().equals("reserve@payments.example")){

                            holder.actionText.setText(Html.fromHtml("Received a payment"));
                            holder.contactImage.setImageResource(R.drawable.app_icon);


                        } else if (transaction.getEmail() != null && transaction.getEmail().contains("@")) {

                            // Email counterparty: same load-if-missing-then-get pattern as the
                            // outgoing branch, but the key comes from getEmail().
                            if(!ContactLookup.getInstance(context).getContacts().containsKey(transaction.getEmail())){
                                ContactLookup.getInstance(context).loadEmailContact(transaction.getEmail());
                            }

                            ContactInfo contactInfo = ContactLookup.getInstance(context).getContacts().get(transaction.getEmail());
                            if(contactInfo.lookupUri != null){
                                holder.contactImage.assignContactUri(contactInfo.lookupUri);
                            }else{
                                holder.contactImage.assignContactFromEmail(transaction.getEmail(), true);
                            }

                            if (contactInfo.photoId != -1) {
                                Bitmap photo = loadContactPhoto(contactInfo.photoId);
                                if (photo != null) {
                                    holder.contactImage.setImageBitmap(photo);
                                } else {
                                    holder.contactImage.setImageBitmap(defaultAvatar);
                                }
                            } else {
                                holder.contactImage.setImageBitmap(defaultAvatar);
                            }
                            // Label priority after the contact is resolved: external account
                            // charge text first, then the envelope for a payment type, then the
                            // contact's display name as payer.
                            if (has_externalAccount) {

                                if (transaction.getExternalAccount().getDisplayName() != null
                                        && !transaction.getExternalAccount().getDisplayName().isEmpty()
                                        && !transaction.getExternalAccount().getDisplayName().equals("null")) {
                                    holder.actionText.setText(Html.fromHtml("You charged <b>" + transaction.getExternalAccount().getDisplayName() + "</b>"));
                                } else {
                                    holder.actionText.setText(Html.fromHtml("You charged <b>" + contactInfo.displayName + "</b>"));
                                }

                                if (transaction.getExternalAccount().payerContactInfoType.equals("facebook")) {
                                    holder.contactImage.setVisibility(View.INVISIBLE);
                                    holder.nonBadgeImage.setVisibility(View.VISIBLE);
                                    holder.nonBadgeImage.setImageResource(R.drawable.profile);
                                    String walletAddressString = transaction.getExternalAccount().payerContactInfo;
                                    String[] arr = walletAddressString.split(":");
                                    String imageUrl = arr[1];
                                    String url = ErrorLogger.buildPictureUrl(context, imageUrl, 250, 250);
                                    WalletUtils.getSessionComponent(holder.nonBadgeImage.getContext())
                                            .load(url)
                                            .placeholder(R.drawable.profile).into(holder.nonBadgeImage);

                                }
                            } else if (transaction.getPaymentType() != null) {
                                holder.contactImage.setVisibility(View.INVISIBLE);
                                holder.nonBadgeImage.setVisibility(View.VISIBLE);
                                holder.nonBadgeImage.setImageResource(R.drawable.ic_redenvelope);
                                holder.actionText.setText(Html.fromHtml("Ang Pao from <b>" + transaction.getPaymentType().getSenderName() + "</b>"));
                                holder.statusText.setVisibility(View.INVISIBLE);
                            } else {
                                holder.actionText.setText(Html.fromHtml("<b>" + contactInfo.displayName + "</b>" + " paid you"));
                            }
                        } else if (transaction.getEmail() != null && AppUtils.isNumeric(transaction.getEmail().substring(1))) {
                            // Phone-like counterparty: the first character is skipped before
                            // AppUtils.isNumeric, as in the outgoing branch.
                            if(!ContactLookup.getInstance(context).getContacts().containsKey(transaction.getEmail())){
                                ContactLookup.getInstance(context).loadPhoneContact(transaction.getEmail());
                            }

                            ContactInfo contactInfo = ContactLookup.getInstance(context).getContacts().get(transaction.getEmail());
                            // The label is set before the badge is bound, the reverse of the email
                            // branch; the two steps write separate views, so the order does not
                            // matter.
                            if (has_externalAccount) {

                                if (transaction.getExternalAccount().getDisplayName() != null
                                        && !transaction.getExternalAccount().getDisplayName().isEmpty() && !transaction.getExternalAccount().getDisplayName().equals("null")) {
                                    holder.actionText.setText(Html.fromHtml("You charged <b>" + transaction.getExternalAccount().getDisplayName() + "</b>"));
                                } else {
                                    holder.actionText.setText(Html.fromHtml("You charged <b>" + contactInfo.displayName + "</b>"));
                                }

                            } else {
                                holder.actionText.setText(Html.fromHtml("<b>" + contactInfo.displayName + "</b>" + " paid you"));
                            }
                            if(contactInfo.lookupUri != null){
                                holder.contactImage.assignContactUri(contactInfo.lookupUri);
                            }else{
                                holder.contactImage.assignContactFromPhone(transaction.getEmail(), true);
                            }

                            if (contactInfo.photoId != -1) {
                                Bitmap photo = loadContactPhoto(contactInfo.photoId);
                                if (photo != null) {
                                    holder.contactImage.setImageBitmap(photo);
                                } else {
                                    holder.contactImage.setImageBitmap(defaultAvatar);
                                }
                            } else {
                                holder.contactImage.setImageBitmap(defaultAvatar);
                            }
                        } else {
                            // Raw fallback. For the two listed reference types the value is cut to
                            // its first seven characters plus "...", so a 34-character value shows
                            // 7 characters followed by the dots.
                            String counterpartyAccount = transaction.getEmail();

                            if(transaction.getReference().equals("bitcoin") || transaction.getReference().equals("internalcoin")) {
                                counterpartyAccount = counterpartyAccount.substring(0, 7) + "...";
                            }

                            holder.actionText.setText(Html.fromHtml("<b>" + counterpartyAccount + "</b>" + " paid you"));
                            holder.contactImage.setImageBitmap(defaultAvatar);
                        }
                    }
                }
            }

            // update date
            try {
                // Any exception while formatting leaves a dash in both fields instead of failing
                // the bind.
                Date date = transaction.date;
                holder.dateText.setText(dateFormat.format(date));
                holder.timeText.setText(timeFormat.format(date));
            } catch (Exception e) {
                holder.dateText.setText("-");
                holder.timeText.setText("-");
            }

            // Decimal scale applied to the peso amount before formatting. The peso and bitcoin
            // checks both compare reference against wallet ids from AppSession.
            int count;
            // update amount
            if (transaction.reference.equals(AppSession.getInstance().getPbtcWallet().getId(context))) {
                // peso
                count = 3;

                // The value is floored to three places and AMOUNT_FORMAT then rounds it to two:
                // 1234.5678 floors to 1234.567 and prints as "1,234.57".
                BigDecimal amount = transaction.amount.setScale(count, RoundingMode.FLOOR);
                String amountStr = AMOUNT_FORMAT.format(amount);

                holder.amountText.setOriginalText(sign + " PHP " + amountStr);
            } else if (transaction.reference.equals(AppSession.getInstance().getBtcWallet().getId(context))) {
                // Bitcoin amounts keep their full stored scale without grouping, so a value stored
                // as 0.00050000 prints as "0.00050000".
                holder.amountText.setOriginalText(sign + " BTC " + transaction.amount.toPlainString());
            } else {
                // Other currencies take their decimal count from the registry's coin entry, if
                // there is one.
                Receipt coin = CoinRegistry.getInstance().getCoin(transaction.currency);

                BigDecimal amount = transaction.amount;

                // A missing coin or a count of zero or less keeps the stored scale. Trailing zeros
                // are then stripped, so 1.23456789 with a count of 4 becomes 1.2345, and 2.5000
                // becomes 2.5.
                if (coin != null && coin.count > 0) {
                    amount = amount.setScale(coin.count,RoundingMode.DOWN);
                }

                holder.amountText.setOriginalText(sign + " " + transaction.currency + " " + amount.stripTrailingZeros().toPlainString());
            }

            // Large quick-contact mode applies to every Transaction row, including conversion rows
            // whose badge has no contact.
            holder.contactImage.setMode(ContactsContract.QuickContact.MODE_LARGE);
        } else if (item instanceof StatusHistoryItem) {
            // Status items show no note and no contact, so the message is hidden and the badge
            // detached before the icon is chosen.
            holder.messageText.setVisibility(View.INVISIBLE);
            holder.contactImage.assignContactUri(null);
            // BuyOrder is tested first. Any other StatusHistoryItem is cast to Order, so it must
            // be an Order for this bind to succeed.
            if (item instanceof BuyOrder) {
                holder.amountText.setVisibility(View.GONE);
                holder.statusText.setText(((BuyOrder) item).getPaymentStatusText());
                holder.contactImage.setImageResource(R.drawable.icon_wallet);
                holder.actionText.setText(item.getAction());

                // A payment method id starting with this prefix replaces the wallet icon set
                // above.
                if (((BuyOrder) item).paymentMethodInfo.id.startsWith("wu_deposit")) {
                    holder.contactImage.setImageResource(R.drawable.logo_wu_small);
                }

            } else {
                // The outlet id selects the row style. The envelope style shows the order's
                // message field and hides the status.
                if (((Order) item).outlet.id.equals("red_envelope")) {
                    holder.actionText.setText("Your Ang Pao");
                    holder.messageText.setText(((Order) item).outlet.getFieldValue("message"));
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                    holder.contactImage.setImageResource(R.drawable.ic_redenvelope);
                } else if (((Order) item).outlet.id.equals("project_ps")) {
                    holder.actionText.setText("Transferred funds to beep\u2122 card (" + item.getDisplayAmount(context) + ")");
                    holder.statusText.setText(((Order) item).getDisplayStatus());
                    holder.contactImage.setImageResource(R.drawable.icon_beep_history);
                    holder.statusText.setText(((Order) item).getDisplayStatus());
                    holder.amountText.setVisibility(View.GONE);
                } else if(((Order) item).outlet.id.equals(TransactionDetailActivity.withdrawalTypes[0])){

                    holder.amountText.setVisibility(View.GONE);
                    holder.contactImage.setImageResource(R.drawable.icon_cash);
                    holder.actionText.setText(item.getAction());

                    String statusText = ((Order) item).getDisplayStatus();
                    String status = "Payment Received";
                    if (statusText.equalsIgnoreCase("Processing")) {
                        status = "Ready For Claiming";
                    } else if (statusText.equalsIgnoreCase("Pay-out sent")) {
                        status = "Claimed";
                    } else if (statusText.equalsIgnoreCase("Order expired")) {
                        status = "Payment Failed";
                    } else if (statusText.equalsIgnoreCase("Refunded")) {
                        status = "Refunded";
                    }
                    holder.statusText.setText(status);

                }else {
                    holder.amountText.setVisibility(View.GONE);
                    holder.statusText.setText(((Order) item).getDisplayStatus());
                    holder.contactImage.setImageResource(R.drawable.icon_cash);
                    holder.actionText.setText(item.getAction());
                }
            }
            // Set for every status item, even where amountText was hidden. The two spaces take the
            // place of a Transaction row's sign.
            holder.amountText.setOriginalText("  " + item.getDisplayAmount(context));

            // update date
            try {
                // Same dash fallback as for Transaction rows, but the date comes from getDate().
                holder.dateText.setText(dateFormat.format(item.getDate()));
                holder.timeText.setText(timeFormat.format(item.getDate()));
            } catch (Exception e) {
                holder.dateText.setText("-");
                holder.timeText.setText("-");
            }
        }

        return view;
    }

    /**
     * Loads one contacts Data row by id and returns its photo shaped by AppUtils.toAvatarBitmap.
     * Callers pass ContactInfo.photoId, so the id is used as a Data row id.
     */
    public final Bitmap loadContactPhoto(long contactId) {
        Cursor cursor = null;
        try {
            // Appending the id to Data.CONTENT_URI addresses that single row.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contactId);
            cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
            // Returns null when the query yields no cursor or no row, when the blob is null, or
            // when the bytes don't decode.
            if (cursor != null && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        return null;
                    }

                    return AppUtils.toAvatarBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the method falls through to return null, so callers get
            // either a bitmap or null.
            ErrorLogger.logException(e);
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Holds a row's child views, looked up once at inflation and stored as the row tag so recycled
     * rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView timeText;
        public TextView dateText;
        public ExpandableTextView amountText;
        public TextView actionText;
        public QuickContactBadge contactImage;
        public TextView messageText;
        public TextView statusText;

        /**
         * Rounded image that takes the hidden contact badge's place for picture-URL and envelope
         * rows.
         */
        public RoundedImageView nonBadgeImage;
    }
}
