/*
 * Renders one row of a history list, filled either from a HistoryItem by bindItem or from a
 * TicketSummary by bindSummary. For a Transaction, bindItem picks a status line, a sign, an action
 * line and an icon or contact photo, then formats the amount by wallet or coin; for a
 * StatusHistoryItem it shows order status, icon and, when there is one, the amount. Contact names
 * and photos come from the shared ContactLookup cache and from loadContactPhoto, and only when
 * READ_CONTACTS was granted at the time the view was built. Clicks are wired to the inner wrapper
 * view after a short delay rather than to the row itself.
 */
package app.helpcenter.support;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.ExpandableTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.account.BuyOrder;
import app.account.CoinRegistry;
import app.account.HistoryItem;
import app.account.Order;
import app.account.Receipt;
import app.account.StatusHistoryItem;
import app.account.Transaction;
import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import app.config.ContactInfo;
import app.config.ContactLookup;
import wallet.util.WalletUtils;
import app.helpcenter.model.TicketSummary;
import app.image.glide.GlideRequestBuilder;
import app.util.StringUtil;
import fingerprint.cookie.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;

public class TransactionHistoryItemView extends LinearLayout {

    /**
     * Receives the ripple and the click listener in setOnClickListener, so taps are handled here
     * and not on this LinearLayout.
     */
    public View wrapper;
    public TextView dateText;
    /**
     * Amounts go in through setOriginalText; bindSummary instead puts the ticket subject here with
     * plain setText.
     */
    public ExpandableTextView amountText;
    public TextView actionText;
    /**
     * Badge that can open a device contact; branches put an icon or a contact photo in it and
     * either assign a contact or clear the previous one.
     */
    public QuickContactBadge contactImage;
    public TextView statusText;
    /**
     * Rounded image used instead of the badge for remote avatars and red-envelope icons; whenever
     * it is made visible the badge is set INVISIBLE.
     */
    public ImageView nonBadgeImage;

    /**
     * Holds PERMISSION_GRANTED or PERMISSION_DENIED, read once in the constructor, so a grant made
     * later is not seen by an existing view.
     */
    public int contactPermission;
    /**
     * Rounded fallback avatar, decoded once per view and reused whenever no contact photo can be
     * loaded.
     */
    public Bitmap defaultAvatar;

    /**
     * Projection for loadContactPhoto; its only column is read back at index 0 as the photo bytes.
     */
    public static final String[] dataColumns =
            { Data.DATA15};

    /**
     * Always two decimals with grouping, for example 1500 gives "1,500.00", and 0.5
     * gives "0.50".
     */
    public static final DecimalFormat amountFormat = new DecimalFormat("#,###,##0.00");

    /**
     * Inflates the row layout into this LinearLayout, so the findViewById calls below search the
     * inflated content.
     */
    public TransactionHistoryItemView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.view_transaction_history_item, this);
        wrapper = findViewById(R.id.wrapper);
        dateText = (TextView) findViewById(R.id.dateText);
        amountText = (ExpandableTextView) findViewById(R.id.amountText);
        actionText = (TextView) findViewById(R.id.actionText);
        contactImage = (QuickContactBadge) findViewById(R.id.contactImage);
        statusText = (TextView) findViewById(R.id.statusText);
        nonBadgeImage = (RoundedImageView) findViewById(R.id.nonBadgeImage);

        defaultAvatar = AppUtils.roundBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.empty_profile));

        // bindItem chooses between the plain branch and the contact-lookup branch on this value.
        this.contactPermission =  ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * The four calls at the top undo state a previous bind may have left, because later branches
     * set only some of these views: badge hidden with the default avatar, remote image hidden,
     * status shown. A HistoryItem that is neither a Transaction nor a StatusHistoryItem gets only
     * this reset and the final hiding of both images.
     */
    public void bindItem(HistoryItem historyItem)
    {

        contactImage.setVisibility(View.GONE);
        contactImage.setImageBitmap(defaultAvatar);
        nonBadgeImage.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);

        if (historyItem instanceof Transaction)
        {
            Transaction item = (Transaction)historyItem;

            amountText.setVisibility(View.VISIBLE);

            // Three known codes map to fixed wording and any other code is shown as it is; the
            // equals calls need a non-null transactionCode.
            if (item.transactionCode.equals("success"))
            {
                statusText.setText("Payment successful");
            }
            else if (item.transactionCode.equals("pending"))
            {
                statusText.setText("Waiting for confirmations");
            }
            else if (item.transactionCode.equals("failed"))
            {
                statusText.setText("Payment failed");
            }
            else
            {
                statusText.setText(item.transactionCode);
            }

            contactImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The sign is kept as a char inside an int and cast back when the amount text is
            // built: outgoing gives '-', any other type gives '+'.
            int direction = (item.type.equals("outgoing")) ? '-' : '+';
            if (item.attachmentInfo != null && item.hasAttachment) //special behavior for convert
            {
                // Clearing the contact URI stops a tap on the badge from opening a contact left
                // from an earlier bind; converts skip every contact branch below.
                contactImage.assignContactUri(null);
                contactImage.setImageResource(R.drawable.icon_history_convert);

                if (!item.type.equals("outgoing"))
                {
                    StringUtil.setJoinedText("Converted from ", item.attachmentInfo.displaySourceCurrency(), actionText);
                    direction = '+';
                }
                else
                {
                    StringUtil.setJoinedText("Converted to ",item.attachmentInfo.displayTargetCurrency(), actionText);
                    direction = '-';
                }
            }
            else
            {
                // True whenever externalAccount is present; later branches use it to prefer "You
                // charged" wording and to load remote avatars.
                boolean isExternalOnline = (item.externalAccount != null) ?true :false;

                if (isExternalOnline)
                {
                    if (item.type.equals("outgoing"))
                    {
                        // These assignments change the item itself, so they persist if the same
                        // object is bound again. The requester name becomes walletAddress, and
                        // senderAccount becomes "name" so the crypto shortening in the outgoing
                        // fallback never applies to it.
                        item.walletAddress = item.externalAccount.requesterName;
                        item.senderAccount = "name";
                    }
                    else
                    {
                        // For incoming items the counterparty becomes the sender name when the
                        // payer type is "facebook", otherwise the raw payer contact info, which
                        // can then match the email or phone branches below.
                        if (item.externalAccount.payerContactInfoType.equals("facebook"))
                        {
                            item.counterparty = item.externalAccount.senderName;
                        }
                        else
                        {
                            item.counterparty = item.externalAccount.payerContactInfo;
                        }
                    }
                }

                // Without contact permission no lookups run: the action comes from getAction()
                // with the transfer icon, and only external and red-envelope items get other
                // wording.
                if (contactPermission != PackageManager.PERMISSION_GRANTED)
                {
                    actionText.setText(Html.fromHtml(item.getAction()));
                    contactImage.setImageResource(R.drawable.icon_history_transfer);

                    if (!item.type.equals("outgoing")) //incoming
                    {
                        if (isExternalOnline)
                        {
                            // A display name that is null, empty or the literal text "null" counts
                            // as absent and leaves the getAction() text in place.
                            if (item.externalAccount.getDisplayName() != null && !item.externalAccount.getDisplayName().isEmpty()
                                    && !item.externalAccount.getDisplayName().equals("null"))
                            {
                                actionText.setText(Html.fromHtml(StringUtil.startJoin("You charged <b>").append(item.externalAccount.getDisplayName()).append("</b>").toString()));
                            }

                            if (item.externalAccount.payerContactInfoType.equals("facebook"))
                            {
                                contactImage.setVisibility(View.INVISIBLE);
                                nonBadgeImage.setVisibility(View.VISIBLE);
                                nonBadgeImage.setImageResource(R.drawable.profile);

                                // The avatar id is the second colon-separated part of
                                // payerContactInfo, so that value needs at least one colon; the
                                // requested size is 250 by 250 and the profile drawable shows
                                // until the image arrives.
                                WalletUtils.getSessionComponent(nonBadgeImage.getContext())
                                        .load(ErrorLogger.avatarUrl(nonBadgeImage.getContext(), item.externalAccount.payerContactInfo.split(":")[1],  250, 250))
                                        .placeholder(R.drawable.profile)
                                        .into(nonBadgeImage);
                            }
                        }
                        else if (item.paymentType != null)
                        {
                            // A set paymentType marks a red envelope: its own icon and sender name
                            // are shown and the status line is hidden.
                            contactImage.setVisibility(View.INVISIBLE);
                            nonBadgeImage.setVisibility(View.VISIBLE);
                            nonBadgeImage.setImageResource(R.drawable.icon_history_red_envelope);
                            StringUtil.appendJoined(StringUtil.startJoin("Ang Pao from <b>"), item.paymentType.senderName, "</b>", actionText);
                            statusText.setVisibility(View.INVISIBLE);
                        }

                        direction = '+';
                    }
                }
                else
                {

                    // With permission, incoming rows are resolved in order: missing counterparty,
                    // provider name, then the counterparty's kind (order transfer, wallet account,
                    // two fixed addresses, email, phone, anything else).
                    if (!item.type.equals("outgoing"))//Incoming
                    {
                        contactImage.assignContactUri(null);

                        // The counterparty counts as missing when null, blank after trimming, or
                        // the text "null" in any letter case.
                        if (item.counterparty == null || item.counterparty.trim().equals("") || item.counterparty.trim().equalsIgnoreCase("null")) {
                            actionText.setText("Received money from External Account");
                            contactImage.setImageBitmap(defaultAvatar);
                        }
                        else if (!TextUtils.isEmpty(item.providerName))
                        {
                            if (isExternalOnline)
                            {
                                if (item.externalAccount.getDisplayName() != null && !item.externalAccount.getDisplayName().isEmpty()
                                        && !item.externalAccount.getDisplayName().equals("null"))
                                {
                                    actionText.setText(Html.fromHtml(StringUtil.startJoin("You charged <b>").append(item.externalAccount.getDisplayName()).append("</b>").toString()));
                                }
                                else
                                {
                                    StringUtil.appendJoined(StringUtil.startJoin("You charged <b>"), item.providerName, "</b>", actionText);
                                }

                                if (item.externalAccount.payerContactInfoType.equals("facebook"))
                                {
                                    contactImage.setVisibility(View.INVISIBLE);
                                    nonBadgeImage.setVisibility(View.VISIBLE);
                                    nonBadgeImage.setImageResource(R.drawable.profile);

                                    GlideRequestBuilder<Drawable> gb = WalletUtils.getSessionComponent(nonBadgeImage.getContext()).load(ErrorLogger.avatarUrl(nonBadgeImage.getContext(), item.externalAccount.payerContactInfo.split(":")[1],  250, 250));
                                    gb.loadUrl(ErrorLogger.avatarUrl(nonBadgeImage.getContext(), item.externalAccount.payerContactInfo.split(":")[1],  250, 250));
                                    gb.placeholder(R.drawable.profile)
                                            .into(nonBadgeImage);

                                }
                            }
                            else if (item.paymentType != null)
                            {
                                contactImage.setVisibility(View.INVISIBLE);
                                nonBadgeImage.setVisibility(View.VISIBLE);
                                nonBadgeImage.setImageResource(R.drawable.icon_history_red_envelope);
                                StringUtil.appendJoined(StringUtil.startJoin("Ang Pao from <b>"), item.paymentType.senderName, "</b>", actionText);
                                statusText.setVisibility(View.INVISIBLE);
                            }
                            else {
                                StringUtil.appendJoined(StringUtil.startJoin("<b>"), item.providerName, "</b> paid you", actionText);
                            }
                        }
                        else
                        {
                            // The checks below run in order and the first match wins, so the fixed
                            // service addresses are caught before the general email branch and get
                            // wallet wording instead of a lookup.
                            if (item.isIncomingCoinsTransfer())
                            {
                                actionText.setText(Html.fromHtml(StringUtil.startJoin("Received funds from order ").append(item.getAccountTag()).toString()));
                                contactImage.setImageResource(R.drawable.app_icon);
                            }
                            else if (item.isCoinsAccount())
                            {
                                actionText.setText(Html.fromHtml("<b>Wallet</b> paid you"));
                                contactImage.setImageResource(R.drawable.app_icon);
                            }
                            else if (item.counterparty != null && item.counterparty.equals("rewards@wallet.example"))
                            {
                                actionText.setText(Html.fromHtml("<b>Wallet</b> Reward"));
                                contactImage.setImageResource(R.drawable.app_icon);
                            }
                            else if (item.counterparty != null && item.counterparty.equals("payouts@wallet.example"))
                            {
                                actionText.setText(Html.fromHtml("<b>Wallet</b> paid you"));
                                contactImage.setImageResource(R.drawable.app_icon);
                            }
                            else if (item.counterparty != null && item.counterparty.contains("@")) {
                                // ContactLookup keeps a shared map keyed by the raw address; it is
                                // filled on a miss and then read, so the uses of contactInfo below
                                // need an entry under this key.
                                if (!ContactLookup.getInstance(getContext()).contacts.containsKey(item.counterparty)) {
                                    ContactLookup.getInstance(getContext()).loadEmailContact(item.counterparty);
                                }

                                ContactInfo contactInfo = ContactLookup.getInstance(getContext()).contacts.get(item.counterparty);
                                // A stored lookup URI is bound directly; otherwise the badge is
                                // given the email with lazy lookup, so the contact is resolved
                                // only when tapped.
                                if (contactInfo.lookupUri != null) {
                                    contactImage.assignContactUri(contactInfo.lookupUri);
                                }
                                else {

                                    contactImage.assignContactFromEmail(item.counterparty, true);
                                }

                                // A photoId of -1 marks no photo; a photo that cannot be loaded
                                // also falls back to the default avatar.
                                if (contactInfo.photoId != -1) {
                                    Bitmap bmpIcon = loadContactPhoto(contactInfo.photoId);
                                    if (bmpIcon != null)
                                        contactImage.setImageBitmap(bmpIcon);
                                    else
                                        contactImage.setImageBitmap(defaultAvatar);
                                }
                                else
                                    contactImage.setImageBitmap(defaultAvatar);

                                // Email counterparties still prefer external-account wording, then
                                // red-envelope wording, and otherwise show the contact's display
                                // name.
                                if (isExternalOnline)
                                {
                                    if (item.externalAccount.getDisplayName() != null && !item.externalAccount.getDisplayName().isEmpty()
                                            && !item.externalAccount.getDisplayName().equals("null"))
                                    {
                                        actionText.setText(Html.fromHtml(StringUtil.startJoin("You charged <b>").append(item.externalAccount.getDisplayName()).append("</b>").toString()));
                                    }
                                    else
                                    {
                                        StringUtil.appendJoined(StringUtil.startJoin("You charged <b>"), contactInfo.displayName, "</b>", actionText);
                                    }

                                    if (item.externalAccount.payerContactInfoType.equals("facebook"))
                                    {
                                        contactImage.setVisibility(View.INVISIBLE);
                                        nonBadgeImage.setVisibility(View.VISIBLE);
                                        nonBadgeImage.setImageResource(R.drawable.profile);

                                        WalletUtils.getSessionComponent(nonBadgeImage.getContext())
                                                .load(ErrorLogger.avatarUrl(nonBadgeImage.getContext(), item.externalAccount.payerContactInfo.split(":")[1],  250, 250))
                                                .placeholder(R.drawable.profile)
                                                .into(nonBadgeImage);
                                    }
                                }
                                else if (item.paymentType != null)
                                {
                                    contactImage.setVisibility(View.INVISIBLE);
                                    nonBadgeImage.setVisibility(View.VISIBLE);
                                    nonBadgeImage.setImageResource(R.drawable.icon_history_red_envelope);
                                    StringUtil.appendJoined(StringUtil.startJoin("Ang Pao from <b>"), item.paymentType.senderName, "</b>", actionText);
                                    statusText.setVisibility(View.INVISIBLE);
                                }
                                else
                                {
                                    StringUtil.appendJoined(StringUtil.startJoin("<b>"), contactInfo.displayName, "</b> paid you", actionText);
                                }

                            } else if (item.counterparty != null && AppUtils.isPhoneNumber(item.counterparty.substring(1))) {
                                if (!ContactLookup.getInstance(getContext()).contacts.containsKey(item.counterparty)) {
                                    ContactLookup.getInstance(getContext()).loadPhoneContact(item.counterparty);
                                }

                                ContactInfo contactInfo = ContactLookup.getInstance(getContext()).contacts.get(item.counterparty);
                                // Unlike the email branch, red envelopes are not singled out here;
                                // only the external-account check changes the wording.
                                if (isExternalOnline)
                                {
                                    if (item.externalAccount.getDisplayName() != null && !item.externalAccount.getDisplayName().isEmpty()
                                            && !item.externalAccount.getDisplayName().equals("null"))
                                    {
                                        actionText.setText(Html.fromHtml(StringUtil.startJoin("You charged <b>").append(item.externalAccount.getDisplayName()).append("</b>").toString()));
                                    }
                                    else
                                    {
                                        StringUtil.appendJoined(StringUtil.startJoin("You charged <b>"), contactInfo.displayName, "</b>", actionText);
                                    }
                                }
                                else
                                {
                                    StringUtil.appendJoined(StringUtil.startJoin("<b>"), contactInfo.displayName, "</b> paid you", actionText);
                                }

                                // Same badge rule as for email: the stored lookup URI if any, else
                                // a lazy lookup by the phone number.
                                if (contactInfo.lookupUri != null) {
                                    contactImage.assignContactUri(contactInfo.lookupUri);
                                }
                                else {
                                    contactImage.assignContactFromPhone(item.counterparty, true);
                                }
                                if (contactInfo.photoId != -1) {
                                    Bitmap bmpIcon = loadContactPhoto(contactInfo.photoId);
                                    if (bmpIcon != null)
                                        contactImage.setImageBitmap(bmpIcon);
                                    else
                                        contactImage.setImageBitmap(defaultAvatar);
                                }
                                else
                                    contactImage.setImageBitmap(defaultAvatar);
                            }
                            else
                            {
                                // Any other counterparty is shown as it is, except for "bitcoin"
                                // or "internalcoin" references, where only the first seven
                                // characters and an ellipsis remain, so "1A2b3C4d5E" shows as
                                // "1A2b3C4...".
                                String name = item.counterparty;
                                if (item.referenceCode.equals("bitcoin") || item.referenceCode.equals("internalcoin")) {
                                    name = name.substring(0, 7) + "...";
                                }

                                actionText.setText(Html.fromHtml("<b>" + name + "</b>" + " paid you"));
                                contactImage.setImageBitmap(defaultAvatar);
                            }
                        }
                    }
                    else //outgoing
                    {
                        contactImage.assignContactUri(null);
                        // With a confirmation code the outgoing item is an order payment and skips
                        // all recipient lookups; without one the recipient is resolved from
                        // walletAddress.
                        if (item.confirmationCode == null || item.confirmationCode.isEmpty())
                        {
                            if (item.isOpsAccount()) {
                                actionText.setText(Html.fromHtml("You paid <b>Wallet</b>"));
                                contactImage.setImageResource(R.drawable.app_icon);
                            }
                            else if (item.walletAddress != null && item.walletAddress.contains("@")) {
                                if (!ContactLookup.getInstance(getContext()).contacts.containsKey(item.walletAddress)) {
                                    ContactLookup.getInstance(getContext()).loadEmailContact(item.walletAddress);
                                }

                                ContactInfo contactInfo = ContactLookup.getInstance(getContext()).contacts.get(item.walletAddress);
                                StringUtil.appendJoined(StringUtil.startJoin("You paid <b>"), contactInfo.displayName, "</b>", actionText);
                                if (contactInfo.lookupUri != null) {
                                    contactImage.assignContactUri(contactInfo.lookupUri);
                                }
                                else
                                    contactImage.assignContactFromEmail(item.walletAddress, true);

                                if (contactInfo.photoId != -1) {
                                    Bitmap bmpIcon = loadContactPhoto(contactInfo.photoId);
                                    if (bmpIcon != null)
                                        contactImage.setImageBitmap(bmpIcon);
                                    else
                                        contactImage.setImageBitmap(defaultAvatar);
                                }
                                else
                                    contactImage.setImageBitmap(defaultAvatar);
                            }
                            else if (item.walletAddress != null && item.walletAddress.length() > 1 && AppUtils.isPhoneNumber(item.walletAddress.substring(1))) {
                                if (!ContactLookup.getInstance(getContext()).contacts.containsKey(item.walletAddress)) {
                                    ContactLookup.getInstance(getContext()).loadPhoneContact(item.walletAddress);
                                }

                                ContactInfo contactInfo = ContactLookup.getInstance(getContext()).contacts.get(item.walletAddress);
                                StringUtil.appendJoined(StringUtil.startJoin("You paid <b>"), contactInfo.displayName, "</b>", actionText);
                                if (contactInfo.lookupUri != null) {
                                    contactImage.assignContactUri(contactInfo.lookupUri);
                                }
                                else
                                    contactImage.assignContactFromPhone(item.walletAddress, true);
                                if (contactInfo.photoId != -1) {
                                    Bitmap bmpIcon = loadContactPhoto(contactInfo.photoId);
                                    if (bmpIcon != null)
                                        contactImage.setImageBitmap(bmpIcon);
                                    else
                                        contactImage.setImageBitmap(defaultAvatar);
                                }
                                else
                                    contactImage.setImageBitmap(defaultAvatar);
                            }
                            else
                            {
                                // The fallback name prefers counterpartyAccount when it is set and
                                // the item is not external; otherwise walletAddress is used,
                                // shortened only when senderAccount is "bitcoin" or
                                // "internalcoin".
                                String name = item.walletAddress;
                                if (!TextUtils.isEmpty(item.counterpartyAccount) && !isExternalOnline)
                                {
                                    name = item.counterpartyAccount;
                                }
                                else {
                                    if (item.senderAccount.equals("bitcoin") || item.senderAccount.equals("internalcoin"))
                                        name = AppUtils.shortenValue(name) + "...";
                                }

                                actionText.setText(Html.fromHtml("You paid " + "<b>" + name + "</b>"));
                            }

                        }
                        else
                        {
                            // The order label is the confirmation code after
                            // AppUtils.shortenValue, shown with the app icon.
                            actionText.setText(Html.fromHtml(StringUtil.startJoin("Payment for order #").append(AppUtils.shortenValue(item.confirmationCode)).toString()));
                            contactImage.setImageResource(R.drawable.app_icon);
                        }
                    }
                }
            }

            // Any exception while formatting the date shows "-" instead of stopping the bind.
            try {
                Date date = item.date;
                dateText.setText(WalletUtils.formatDateShort(date));
            } catch (Exception e) {
                dateText.setText("-");
            }

            // PHP wallet amounts are first floored to three places, then amountFormat rounds to
            // two with grouping. So 1234.5678 becomes 1234.567 and shows as "+1,234.57 PHP". 0.5
            // shows as "+0.50 PHP". No space follows the sign
            // here.
            if (item.reference.equals(AppSession.getInstance().getPbtcWallet().getId(getContext())))
            {
                BigDecimal amount = item.amount.setScale(3, RoundingMode.FLOOR);
                String amountString = amountFormat.format(amount);
                amountText.setOriginalText((char)direction + amountString + " PHP");
            }
            else if (item.reference.equals(AppSession.getInstance().getBtcWallet().getId(getContext())))
            {
                amountText.setOriginalText((char)direction + item.amount.toPlainString() + " BTC");
            }
            else
            {
                // Other currencies are cut to the coin's decimal count from CoinRegistry, rounding
                // toward zero, then trailing zeros go, with a space after the sign. With a count
                // of 2, 12.349 shows as "+ 12.34 USD" and 5.10 as "+ 5.1 USD"; with no registry
                // entry or a count of 0 only trailing zeros are removed.
                Receipt receipt = CoinRegistry.getInstance().getCoin(item.currency);
                BigDecimal amount = item.amount;
                if (receipt != null && receipt.count > 0)
                    amount = amount.setScale(receipt.count, RoundingMode.DOWN);
                amountText.setOriginalText((char)direction + " " +  amount.stripTrailingZeros().toPlainString() + " " + item.currency);
            }

            // MODE_LARGE sets the size of the quick-contact window the badge opens.
            contactImage.setMode(ContactsContract.QuickContact.MODE_LARGE);
        }
        else if (historyItem instanceof StatusHistoryItem) {

            StatusHistoryItem item = (StatusHistoryItem)historyItem;

            // Amount and currency stay null unless a branch fills them, and then the amount line
            // is not turned on below.
            BigDecimal amount = null;
            String currency =  null;

            // Orders are shown as money leaving with '-'; a BuyOrder switches to '+'.
            int direction = '-';
            if (item instanceof BuyOrder)
            {
                amountText.setVisibility(View.GONE);
                statusText.setText(((BuyOrder)item).getPaymentStatusText());
                direction = '+';
                contactImage.setImageResource(R.drawable.icon_history_cash_in);
                actionText.setText(Html.fromHtml(item.getAction()));

                // The amount from currencyAmount appears only once the status is
                // "payment_received" or "released", so earlier statuses show status text alone;
                // currencyAmount must be a valid decimal string for BigDecimal.
                if (((BuyOrder)item).getStatus().equals("payment_received") ||  ((BuyOrder)item).getStatus().equals("released"))
                {
                    amount = new BigDecimal(((BuyOrder)item).currencyAmount);
                    currency = ((BuyOrder)item).currency;

                }

                // Payment methods whose id starts with "wu_deposit" replace the cash-in icon with
                // their own logo.
                if (((BuyOrder)item).paymentMethodInfo.id.startsWith("wu_deposit"))
                {
                    contactImage.setImageResource(R.drawable.logo_wu_small);
                }

            }
            else {
                // Every StatusHistoryItem other than a BuyOrder must be an Order, since it is cast
                // without a check.
                Order order = (Order) item;

                // The outlet id picks wording and icon: the red-envelope outlet hides the status
                // line, "project_ps" puts the display amount into the action text and hides the
                // amount line, and any other outlet shows cash-out with its status.
                if (order.outlet.id.equals("red_envelope")) {
                    actionText.setText("Your Ang Pao");
                    statusText.setVisibility(View.INVISIBLE);
                    contactImage.setImageResource(R.drawable.icon_history_red_envelope);
                } else if (order.outlet.id.equals("project_ps")) {
                    actionText.setText(StringUtil.startJoin("Transferred funds to beep\u2122 card (").append(item.getDisplayAmount(getContext())).append(")").toString());
                    statusText.setText(((Order) item).getDisplayStatus());
                    contactImage.setImageResource(R.drawable.icon_beep_history);
                    statusText.setText(((Order) item).getDisplayStatus());
                    amountText.setVisibility(View.GONE);

                } else {
                    amountText.setVisibility(View.GONE);
                    statusText.setText(((Order) item).getDisplayStatus());
                    contactImage.setImageResource(R.drawable.icon_history_cash_out);
                    actionText.setText(item.getAction());
                }

                // A null settled amount becomes zero, which the check below treats the same as no
                // amount.
                amount = order.settledAmount;

                if (amount == null)
                    amount = BigDecimal.ZERO;

                currency = order.currency;
            }

            // The amount shows only when non-zero with a non-empty currency, overriding any GONE
            // set above. BTC keeps its digits, so 0.0150 gives "- 0.015 BTC"; others use
            // amountFormat, so 2500 gives "- 2,500.00 PHP".
            if (amount != null && amount.signum() != 0 && !TextUtils.isEmpty(currency))
            {
                amountText.setVisibility(View.VISIBLE);

                String amountString = null;
                if (currency.equals("BTC"))
                    amountString = amount.stripTrailingZeros().toPlainString();
                else
                    amountString = amountFormat.format(amount.stripTrailingZeros());
                amountText.setOriginalText((char)direction + " " + amountString + " " + currency);
            }

            try {
                dateText.setText(WalletUtils.formatDateShort(item.getDate()));
            } catch (Exception e) {
                dateText.setText("-");
            }

        }

        // Both image views end GONE here, whichever icon or photo a branch above set.
        contactImage.setVisibility(View.GONE);
        nonBadgeImage.setVisibility(View.GONE);
    }

    /**
     * Posts the wiring 100 ms later on a Handler bound to the calling thread's Looper, which that
     * thread must have. The ripple is applied to wrapper and the listener goes on wrapper, not on
     * this view; each call posts its own task, so the tasks run in call order.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextCompat.getColor(TransactionHistoryItemView.this.getContext(), R.color.ripple);
                AppUtils.applyRipple(TransactionHistoryItemView.this.wrapper);
                wrapper.setOnClickListener(listener);
            }
        }, 100);
    }

    /**
     * The id is appended to Data.CONTENT_URI, so it selects one data row; callers pass
     * contactInfo.photoId. Its DATA15 bytes are decoded and rounded by AppUtils.roundBitmap; a
     * missing row, missing or undecodable bytes, or any logged exception gives null, and the
     * cursor is closed in every case.
     */
    public final Bitmap loadContactPhoto(long contactId) {
        Cursor cursor = null;
        try {
            Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, contactId);
            cursor = getContext().getContentResolver().query(uri,
                    dataColumns, null, null, null);
            Bitmap photo = null;
            if (cursor != null && cursor.moveToFirst()) {

                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which
                // falls through to the null return.
                byte[] photoData = cursor.getBlob(0);
                if (photoData != null) {
                    photo = BitmapFactory.decodeByteArray(photoData, 0,
                            photoData.length);
                }

            }

            if (photo != null)
            {
                Bitmap result = AppUtils.roundBitmap(photo);
                return result;
            }

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reuses the row for a ticket: HTML action, subject in the amount field, update time in the
     * status field and request id in the date field. Only the two images change visibility, so
     * amountText and statusText keep whatever visibility an earlier bindItem left.
     */
    public void bindSummary(TicketSummary summary) {
        actionText.setText(Html.fromHtml(summary.action));
        amountText.setText(summary.subject);
        statusText.setText(summary.updatedAt);
        dateText.setText(summary.requestId);

        contactImage.setVisibility(View.GONE);
        nonBadgeImage.setVisibility(View.GONE);
    }
}
