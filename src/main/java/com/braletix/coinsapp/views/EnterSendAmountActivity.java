/*
 * Collects an amount, a message and a privacy level, then sends funds from a BTC or PBTC wallet or
 * requests funds into one, depending on the mode extra. onCreate reads the recipient from a
 * "bitcoin:" URI, a bare address string or intent extras. It then calls setupViews, but when the
 * data came as a string it waits for a wallet choice in a dialog first. setupViews wires the
 * currency spinner, a TextWatcher that shows the converted equivalent from MarketData rates, and
 * the slider whose unlock builds a Transfer or a PaymentRequest. Transfers run through
 * TransferTask, either directly or after the pin dialog calls onCodeEntered. Requests run through
 * PaymentRequestTask, and both tasks show a TransferSentFragment on success or an alert on
 * failure.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.MarketData;
import com.braletix.asia.coinslibrary.Transfer;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.auth.CountryCodes;
import app.ui.BaseActivity;
import app.config.ContactInfo;
import com.braletix.coinsapp.util.ContactValidator;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.model.FBFriend;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the pin dialog's listener, so a two-factor code typed there comes back through
 * onCodeEntered, which finishes a send started by the slider. The fields below are shared between
 * onCreate, setupViews, the listeners and the async tasks, and are read at the moment a request is
 * built, not when the screen opens.
 */
public class EnterSendAmountActivity extends BaseActivity implements com.braletix.coinsapp.views.PinDialogFragment.TwoFactorListener {
    /**
     * The mode determines whether the activity
     * is used for sending funds or requesting funds
     */
    private int mode;
    /**
     * Set only from the "fbFriend" extra. When present, the address becomes "fb:" plus its id, the
     * name is shown instead of the address, and the name is attached to transfers as status and to
     * requests as payerName.
     */
    private FBFriend friend;
    /**
     * Recipient handed to Transfer and PaymentRequest. It may be rewritten with a country prefix,
     * so originalAddress keeps the value as first received for contact lookups and re-prefixing.
     */
    private String address;


    /**
     * Prints with grouping and exactly two decimals, for example 1234.5 as "1,234.50" and 0.5 as
     * "0.50".
     */
    private DecimalFormat phpFormatter;

    /**
     * Unit of the number typed into amountText: "PBTC" while the spinner is at position 0 and
     * "BTC" at position 1. It is passed to Transfer and picks the conversion in the watcher and in
     * the spinner listener.
     */
    private String amountUnit;
    /**
     * Amounts to prefill, taken from the URI query or from intent extras. setupViews uses at most
     * one of them and ignores the other.
     */
    private String btcAmount;
    private String phpAmount;
    /**
     * Wallet the funds move through. Checks of the form !currency.equals("BTC") send any value
     * other than "BTC" down the PBTC wallet path.
     */
    private String currency;

    private TextView equivalentText;
    private EditText amountText;
    private TextView addressText;
    private TextView nameText;
    private TextView balanceText;
    /**
     * Slider whose unlock triggers the send or request. In send mode it starts disabled and
     * follows the protection checkbox.
     */
    private SlideToUnlock slideToPay;

    private RoundedImageView profileImage;
    private Spinner currencySpinner;
    /**
     * Bound near the end of setupViews. The unlock listener only reads it when the slider is
     * released, so it is set by then. A non-empty message is required before anything is sent.
     */
    private TextView messageText;

    // custom privacy module
    ImageView privacyIcon;
    TextView privacyLabel;
    /**
     * Scope string sent as messageScope: "public", "friends" or "private". onCreate starts it as
     * "public", and the privacy dialog changes it.
     */
    String privacyLevel;

    // custom country module
    String originalAddress;
    /**
     * Made visible for local numbers starting with 0 in the extras branch. Tapping it opens the
     * country picker.
     */
    TextView countryText;
    LinkedHashMap<String, String> countryMap;
    /**
     * Keys of countryMap in its iteration order. They serve both as the picker labels and to map a
     * tapped position back to its code.
     */
    Object[] countryKeys;

    /**
     * In send mode, checking this box is what enables the slider.
     */
    private CheckBox protectionCheckBox;
    /**
     * Only DATA15 is read. loadContactPhoto expects the image bytes in that column of the Data
     * row.
     */
    private static final String[] BLOB_COLUMNS = { ContactsContract.Data.DATA15 };
    /**
     * Passed as a string with every transfer attempt. It is set when the activity is created and
     * set again after a failure that reports a field error.
     */
    private long sendStartTime;

    // error dialog shown when a transfer or request fails
    AlertDialog dialog;

    /**
     * sets up the views, data and properties
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_send_amount2);

        // number formatter
        phpFormatter = new DecimalFormat("#,###,##0.00");

        // custom module for privacy
        privacyLevel = "public";

        // Records a screen event with Segment analytics each time the activity is created.
        Analytics.with(this).track("EnterSendAmountActivity");

        // this is to get the mode to determine whether the activity
        // is used for sending funds or requesting funds
        mode = getIntent().getIntExtra("mode", 0);

        sendStartTime = System.currentTimeMillis();
        try {
            // getExtras() returns null when the intent has no extras. That NullPointerException
            // and a blank currency both fall back to "BTC".
            currency = getIntent().getExtras().getString("currency");
            if( currency == null || currency.trim().equals("") ) {
                currency = "BTC";
            }
        } catch (NullPointerException e) {
            currency = "BTC";
        }

        // A non-blank data string sends onCreate into the URI branch with a wallet dialog.
        // Otherwise the recipient comes from extras.
        String dataString = getIntent().getDataString();
        profileImage = (RoundedImageView)findViewById(R.id.profileImage);
        addressText = (TextView)findViewById(R.id.addressText);
        currencySpinner = (Spinner)findViewById(R.id.currencySpinner);
        amountText = (EditText)findViewById(R.id.amountText);
        balanceText = (TextView)findViewById(R.id.balanceText);
        slideToPay = (SlideToUnlock)findViewById(R.id.slideToPay);
        equivalentText = (TextView)findViewById(R.id.equivalentText);
        nameText = (TextView)findViewById(R.id.nameText);

        countryText = (TextView)findViewById(R.id.countryText);

        protectionCheckBox = (CheckBox) findViewById(R.id.protectionLink);

        // customer protection link
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://wallet.example/blog/general-advisory-exercise-vigilance-regarding-investment/"));
                startActivity(i);
            }
        };

        // The same three span objects are set on every colored range the loop finds.
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.estimate_delivery));
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);

        String protection = getString(R.string.agree_customer_protection);

        // The string resource is HTML. Its colored ranges become the tappable links.
        SpannableString customText =  new SpannableString(Html.fromHtml(protection));

        // turns every colored part of the text into a bold, clickable link
        for(ForegroundColorSpan toReplace : customText.getSpans(0, customText.length(), ForegroundColorSpan.class)){

            // Each range keeps its bounds and gets the click, color and bold spans on top of its
            // existing color span.
            int start=customText.getSpanStart(toReplace);
            int end=customText.getSpanEnd(toReplace);
            customText.setSpan(clickableSpan, start, end, 0);
            customText.setSpan(fcs, start, end, 0);
            customText.setSpan(bss, start, end, 0);
        }

        // Without LinkMovementMethod the ClickableSpan would never receive taps inside the
        // checkbox text.
        protectionCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        protectionCheckBox.setText(customText);
        // In send mode, setupViews disables the slider, and this listener is what re-enables it.
        // Unchecking disables it again.
        protectionCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // enable button only checked
                slideToPay.setEnabled(isChecked);
            }
        });

        // A "bitcoin:" string is parsed, a string of 25 to 34 characters is taken as a bare
        // address, and anything else is rejected.
        if( dataString != null && !dataString.trim().equals("") ) {
            if( dataString.startsWith("bitcoin:") ) {
                try {
                    String addressTmp = dataString;
                    if( dataString.contains("?") ) {
                        addressTmp = dataString.split("\\?")[0];
                    }
                    String parsedAddress = addressTmp.split(":")[1].replace("/", "");
                    // Query values come as lists. Only the first "amount" and the first
                    // "amount_php" are kept.
                    Map<String, List<String>> nameValuePairs = ContactValidator.parseQuery(dataString);
                    address = parsedAddress;
                    if( nameValuePairs.get("amount") != null ) {
                        btcAmount = nameValuePairs.get("amount").get(0);
                    }
                    if( nameValuePairs.get("amount_php") != null ) {
                        phpAmount = nameValuePairs.get("amount_php").get(0);
                    }
                } catch(Exception ex) {
                    // A parse failure is logged and reported. Flow still continues to the wallet
                    // dialog with whatever was assigned before the failure.
                    ex.printStackTrace();
                    WalletUtils.reportThrowable(ex);
                }
            } else if( dataString.length() >= 25 && dataString.length() <= 34 ) {
                address = dataString;
            } else {
                // On rejection onCreate returns early, so neither setupViews nor the rate refresh
                // runs.
                MessageBar msgBar = MessageBar.make(this, "Invalid bitcoin address", MessageBar.STYLE_ALERT);
                msgBar.duration = MessageBar.LENGTH_SHORT;
                msgBar.prepare();
                msgBar.show();
                return;
            }

            // Kept before the wallet dialog so contact lookups and country prefixing start from
            // the unmodified value.
            originalAddress = address;

            // lets the user choose the wallet before setting up the views
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // setupViews runs only from this dialog's item click, because the title, spinner and
            // watcher depend on the currency chosen here. Position 0 picks "PBTC" and position 1
            // picks "BTC".
            builder.setTitle("Choose wallet");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            adapter.add("PHP Wallet");
            adapter.add("BTC Wallet");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pos)
                {
                    switch(pos)
                    {
                        case 0:
                            currency = "PBTC";
                            break;

                        case 1:
                            currency = "BTC";
                            break;
                    }

                    dialog.dismiss();
                    setupViews();
                }
            });

            builder.show();
        } else {
            // Extras branch. A friend takes priority; otherwise the plain "address" extra is used.
            friend = (FBFriend) getIntent().getSerializableExtra("fbFriend");
            if( friend != null ) {
                address = "fb:" + friend.id;
            } else {
                address = getIntent().getStringExtra("address");

                originalAddress = address;
                // For a valid number with a leading 0, the 0 is replaced by "+63", so "0XYZ"
                // becomes "+63XYZ", and the country selector is shown so the prefix can be
                // changed.
                if( ( ContactValidator.isValidNumber(address)) && address.startsWith("0") ) {
                    address = "+63" + address.substring(1);
                    countryText.setVisibility(View.VISIBLE);
                }
            }
            // These may be null. setupViews treats null, blank and "." alike and prefills nothing
            // for them.
            btcAmount = getIntent().getStringExtra("btcAmount");
            phpAmount = getIntent().getStringExtra("phpAmount");

            // custom module country map
            countryMap = CountryCodes.getCountryCodes();
            // Loaded before setupViews so the country dialog has keys to list.
            countryKeys = countryMap.keySet().toArray();

            setupViews();
        }

        // refreshes the exchange rates
        new RateRefreshTask().execute();
    }

    /**
     * sets up the views, data and properties
     */
    void setupViews() {
        // Needs currency, mode and address set first. Each call registers its own listeners,
        // including one more TextWatcher on amountText.
        SpannableString msgTitle;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Mode 0 sends and any other value requests. The title depends on both mode and currency.
        if(mode == 0) {
            if (!currency.equals("BTC")) {
                msgTitle = new SpannableString("Send PHP");
            } else {
                msgTitle = new SpannableString("Send Bitcoin");
            }
            // Starts disabled until the protection checkbox is checked.
            slideToPay.setEnabled(false);
        } else {
            // edits the slide button text
            slideToPay.setText("SLIDE TO REQUEST");

            if (!currency.equals("BTC")) {
                msgTitle = new SpannableString("Request PHP");
            } else {
                msgTitle = new SpannableString("Request Bitcoin");
            }
            // Requests need no consent, so the slider is usable at once and the checkbox is
            // hidden.
            slideToPay.setEnabled(true);

            // hide customer protection link when in receive form
            protectionCheckBox.setVisibility(View.GONE);
        }

        // tapping the slider shows a notice
        final Activity activity = this;
        // A plain tap, rather than a slide, only shows a default alert bar.
        slideToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBar msgBar = MessageBar.makeDefault(activity, MessageBar.STYLE_ALERT);
                msgBar.duration = MessageBar.LENGTH_SHORT;
                msgBar.prepare();
                msgBar.show();
            }
        });

        // The light font span covers the whole title, from 0 to its length.
        msgTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, msgTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(msgTitle);

        // customize spinner adapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.send_currency_array, R.layout.dropdown_item_blue);
        currencySpinner.setAdapter(adapter);

        slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {

            @Override
            public void onUnlock() {
                // A blank amount or a lone "." would not parse as a BigDecimal. Such input resets
                // the slider and shows an alert instead.
                if(!amountText.getText().toString().trim().isEmpty() && !amountText.getText().toString().trim().equals(".")) {
                    // An empty message also resets the slider, then focuses the message field and
                    // raises the keyboard.
                    if( messageText.getText().toString().isEmpty() ) {
                        slideToPay.reset();
                        MessageBar msgBar = MessageBar.make(EnterSendAmountActivity.this, "Please enter a message", MessageBar.STYLE_ALERT);
                        msgBar.duration = MessageBar.LENGTH_SHORT;
                        msgBar.prepare();
                        msgBar.show();
                        messageText.requestFocus();

                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(messageText, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        if (mode == 0) {
                            if (!currency.equals("BTC")) {
                                // A two-factor type that is neither null nor the string "null"
                                // means a code is needed. The pin dialog then calls onCodeEntered,
                                // which builds the Transfer itself.
                                if( AppSession.getInstance().getTwoFactorType(EnterSendAmountActivity.this) != null && !AppSession.getInstance().getTwoFactorType(EnterSendAmountActivity.this).equals("null") ) {
                                    // pbtc send
                                    com.braletix.coinsapp.views.PinDialogFragment pinDialog = new com.braletix.coinsapp.views.PinDialogFragment();
                                    pinDialog.listener = EnterSendAmountActivity.this;

                                    pinDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
                                } else {
                                    // The amount is sent as typed, in amountUnit, from the PBTC
                                    // wallet's id, along with privacy scope and message. The
                                    // friend name rides in status.
                                    Transfer transfer = new Transfer(address,
                                            AppSession.getInstance().getPbtcWallet().getId(EnterSendAmountActivity.this),
                                            new BigDecimal(amountText.getText().toString()),
                                            amountUnit
                                    );
                                    if (friend != null) {
                                        transfer.status = friend.name;
                                    }
                                    transfer.messageScope = privacyLevel;
                                    transfer.message = messageText.getText().toString();
                                    new TransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transfer);
                                }
                            } else {
                                // Same as the PBTC path above, but with the BTC wallet's id as the
                                // source.
                                if( AppSession.getInstance().getTwoFactorType(EnterSendAmountActivity.this) != null && !AppSession.getInstance().getTwoFactorType(EnterSendAmountActivity.this).equals("null") ) {
                                    // ask for the 2 factor code first
                                    com.braletix.coinsapp.views.PinDialogFragment pinDialog = new com.braletix.coinsapp.views.PinDialogFragment();
                                    pinDialog.listener = EnterSendAmountActivity.this;

                                    pinDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
                                } else {
                                    Transfer transfer = new Transfer(address,
                                            AppSession.getInstance().getBtcWallet().getId(EnterSendAmountActivity.this),
                                            new BigDecimal(amountText.getText().toString()),
                                            amountUnit
                                    );
                                    if (friend != null) {
                                        transfer.status = friend.name;
                                    }
                                    transfer.messageScope = privacyLevel;
                                    transfer.message = messageText.getText().toString();
                                    new TransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transfer);
                                }
                            }
                        } else {
                            // Request mode: the receiving account is the wallet matching currency,
                            // and address identifies the payer. No two-factor step is taken here.
                            PaymentRequest paymentRequest = new PaymentRequest();
                            if (friend != null)
                                paymentRequest.payerName = friend.name;
                            if (!currency.equals("BTC")) {
                                paymentRequest.receivingAccount = AppSession.getInstance().getPbtcWallet().getId(EnterSendAmountActivity.this);
                            } else {
                                paymentRequest.receivingAccount = AppSession.getInstance().getBtcWallet().getId(EnterSendAmountActivity.this);
                            }
                            paymentRequest.amount = new BigDecimal(amountText.getText().toString());
                            paymentRequest.message = messageText.getText().toString();

                            paymentRequest.messageScope = privacyLevel;

                            paymentRequest.payerContactInfo = address;

                            new PaymentRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paymentRequest);
                        }
                        // Reset right after dispatch. The async task's progress and result dialogs
                        // report the outcome.
                        slideToPay.reset();
                    }
                } else {
                    slideToPay.reset();
                    MessageBar msgBar = MessageBar.make(EnterSendAmountActivity.this, "Please enter an amount", MessageBar.STYLE_ALERT);
                    msgBar.duration = MessageBar.LENGTH_SHORT;
                    msgBar.prepare();
                    msgBar.show();
                }
            }
        });

        // Puts the spinner and unit on the wallet's own unit before the prefill below may switch
        // them.
        if (!currency.equals("BTC")) {
            currencySpinner.setSelection(0);
            amountUnit = "PBTC";
        } else {
            currencySpinner.setSelection(1);
            amountUnit = "BTC";
        }
        // In request mode the unit is fixed, so the spinner is disabled.
        if( mode == 1) {
            currencySpinner.setEnabled(false);
        }
        if( friend != null ) {
            nameText.setText(friend.name);
            addressText.setVisibility(View.GONE);
            // Loads the friend's profile picture by id into the rounded image, with
            // R.drawable.profile as the fallback drawable.
            new ImageLoader(this).displayImage("https://graph.facebook.com/" + friend.id + "/picture/?height=250&width=250",
                    profileImage, R.drawable.profile);
        } else {
            // Shows the raw address first. A matching contact may then replace it with a name and
            // photo.
            addressText.setText(address);

            // Without READ_CONTACTS the lookup moves to onRequestPermissionsResult, with request
            // code 1. Both branches make the same request, and the rationale branch also shows an
            // info bar first.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) ) {
                    MessageBar.make(this, getString(R.string.permission_sendbtc_readcontact), MessageBar.STYLE_INFO).show();

                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_CONTACTS }, 1);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            } else {
                // address can be a mobile number or email address
                // email address detection
                if( originalAddress.contains("@") ) {
                    // Lookups use originalAddress, the value before any prefix. A found photo is
                    // shown if it decodes, and the contact name replaces the address unless it is
                    // missing or identical to it.
                    ContactInfo contact = loadContactByEmail(originalAddress);
                    if (contact.photoId != -1) {
                        Bitmap contactImage = loadContactPhoto(contact.photoId);
                        if (contactImage != null)
                            profileImage.setImageBitmap(contactImage);
                    }
                    if ((contact.displayName != null) && !contact.displayName.equals(originalAddress)) {
                        nameText.setText(contact.displayName);
                    } else {
                        nameText.setVisibility(View.GONE);
                        addressText.setVisibility(View.VISIBLE);
                    }
                } else if (originalAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                    // mobile address detection
                    ContactInfo contact = loadContactByPhone(originalAddress);
                    // A photoId of -1 is treated as no photo.
                    if (contact.photoId != -1) {
                        Bitmap contactImage = loadContactPhoto(contact.photoId);
                        if (contactImage != null)
                            profileImage.setImageBitmap(contactImage);
                    }
                    if ((contact.displayName != null) && !contact.displayName.equals(originalAddress)) {
                        nameText.setText(contact.displayName);
                    } else {
                        nameText.setVisibility(View.GONE);
                        addressText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached when the address has no "@" and, after dropping its first character
                    // and all spaces, is not a plain number. For example "+63 917" reduces to
                    // "63917", which does count as a phone number. Only the raw address is shown
                    // here.
                    nameText.setVisibility(View.GONE);
                    addressText.setVisibility(View.VISIBLE);
                }
            }
        }

        // Recomputes the equivalent line after every edit. The rate is used as PHP per BTC: BTC
        // amounts are multiplied to two decimals and PHP amounts divided to eight. An empty entry,
        // a lone "." or a zero rate shows a plain 0.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: BTC wallet, BTC unit, input "0.5" and rate 2000000 give 1000000.00,
                // shown as "≈ PHP 1,000,000.00".
                if (currency.equals("BTC") && amountUnit.equals("BTC")) {
                    if (!s.toString().equals("") && !s.toString().equals(".") && MarketData.getBtcWalletRate().compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal converted = new BigDecimal(s.toString()).multiply(MarketData.getBtcWalletRate()).setScale(2, BigDecimal.ROUND_HALF_UP);
                        // stripTrailingZeros only changes the BigDecimal. The "#,###,##0.00"
                        // pattern always prints two decimals again, and a value under 1 keeps
                        // its leading zero, so 0.5 becomes "0.50".
                        equivalentText.setText("\u2248 PHP " + phpFormatter.format(converted.stripTrailingZeros()));
                    }
                    else
                        equivalentText.setText("\u2248 PHP 0");
                } else if (currency.equals("BTC") && amountUnit.equals("PBTC")) {
                    // Example: input "1000" with rate 2000000 divides to 0.00050000 at eight
                    // decimals, which strips to "≈ BTC 0.0005".
                    if (!s.toString().equals("") && !s.toString().equals(".") && MarketData.getBtcWalletRate().compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal converted = new BigDecimal(s.toString()).divide(MarketData.getBtcWalletRate(), 8, RoundingMode.HALF_UP);
                        equivalentText.setText("\u2248 BTC " + converted.stripTrailingZeros().toPlainString());
                    }
                    else
                        equivalentText.setText("\u2248 BTC 0");
                } else if (currency.equals("PBTC") && amountUnit.equals("PBTC")) {
                    // The PBTC wallet uses its own rate, getPhpWalletRate, for both directions.
                    if (!s.toString().equals("") && !s.toString().equals(".") && MarketData.getPhpWalletRate().compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal converted = new BigDecimal(s.toString()).divide(MarketData.getPhpWalletRate(), 8, RoundingMode.HALF_UP);
                        equivalentText.setText("\u2248 BTC " + converted.stripTrailingZeros().toPlainString());
                    }
                    else
                        equivalentText.setText("\u2248 BTC 0");
                } else if (currency.equals("PBTC") && amountUnit.equals("BTC")) {
                    if (!s.toString().equals("") && !s.toString().equals(".") && MarketData.getPhpWalletRate().compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal converted = new BigDecimal(s.toString()).multiply(MarketData.getPhpWalletRate()).setScale(2, BigDecimal.ROUND_HALF_UP);
                        equivalentText.setText("\u2248 PHP " + phpFormatter.format(converted.stripTrailingZeros()));
                    }
                    else
                        equivalentText.setText("\u2248 PHP 0");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        // Added before the prefill below, so setting prefilled text fills in the equivalent line
        // at once.
        amountText.addTextChangedListener(textWatcher);

        // A PHP amount is used only with the PHP wallet. Otherwise a BTC amount, if present,
        // switches the unit to BTC, in the PHP wallet only when sending.
        if (currency.equals("PBTC") && phpAmount != null && !phpAmount.trim().equals("")
                && !phpAmount.trim().equals(".")) {
            // Switches the unit and spinner to PHP. The setText below then fires the watcher.
            amountUnit = "PBTC";
            currencySpinner.setSelection(0);
            BigDecimal amount = new BigDecimal(phpAmount);
            amountText.setText(amount.stripTrailingZeros().toPlainString());
        } else if ( (mode == 0 || currency.equals("BTC")) && btcAmount != null && !btcAmount.trim().equals("") && !btcAmount.trim().equals(".") ) {
            // Example: btcAmount "0.50000" is shown as "0.5" after stripTrailingZeros and
            // toPlainString.
            amountUnit = "BTC";
            currencySpinner.setSelection(1);
            BigDecimal amount = new BigDecimal(btcAmount);
            amountText.setText(amount.stripTrailingZeros().toPlainString());

        } else {
            amountText.setText("");
        }

        // Converts the typed number when the unit changes. The amountUnit guard makes selecting
        // the current unit a no-op, so the setSelection calls above and the spinner's first
        // selection callback convert nothing.
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BigDecimal rate;
                if (currency.equals("BTC")) {
                    rate = MarketData.getBtcWalletRate();
                } else {
                    rate = MarketData.getPhpWalletRate();
                }
                if (position == 1) {
                    if (!amountUnit.equals("BTC")) {
                        amountUnit = "BTC";
                        String amountStr = amountText.getText().toString();
                        if(amountStr.trim().equals("") || amountStr.trim().equals(".") || rate.compareTo(BigDecimal.ZERO) == 0)
                            amountText.setText("");
                        else {
                            // Example: "1000" at rate 2000000 becomes "0.0005". A zero rate clears
                            // the field instead of dividing.
                            BigDecimal converted = new BigDecimal(amountStr).divide(rate, 8, BigDecimal.ROUND_HALF_UP);
                            amountText.setText(converted.stripTrailingZeros().toPlainString());
                        }
                    }
                } else {
                    if (!amountUnit.equals("PBTC")) {
                        amountUnit = "PBTC";
                        String amountStr = amountText.getText().toString();
                        if(amountStr.trim().equals("") || amountStr.trim().equals("."))
                            amountText.setText("");
                        else {
                            // Example: "0.0005" at rate 2000000 gives 1000.00, and stripping plus
                            // toPlainString shows "1000". The new text again fires the watcher.
                            BigDecimal converted = new BigDecimal(amountStr).multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP);
                            amountText.setText(converted.stripTrailingZeros().toPlainString());
                        }

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These views are looked up only here, so the privacy fields and messageText are null
        // until setupViews has run.
        final View privacyBox = findViewById(R.id.privacyBox);

        privacyIcon = (ImageView)findViewById(R.id.privacyIcon);
        privacyLabel = (TextView)findViewById(R.id.privacyLabel);
        messageText = (TextView)findViewById(R.id.messageText);

        // Applies the ripple color to the privacy box and, further down, to the country label.
        RippleUtils.applyRipple(privacyBox, this.getResources().getColor(R.color.ripple));

        privacyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom alert box for privacy module
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterSendAmountActivity.this);
                builder.setTitle("Set Privacy");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterSendAmountActivity.this, android.R.layout.simple_list_item_1);
                adapter.add("Public");
                adapter.add("Friends");
                adapter.add("Private");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos)
                    {
                        // Dialog positions 0, 1 and 2 map to public, friends and private. Each
                        // sets the scope string, the label and the icon together.
                        switch(pos)
                        {
                            case 0:
                                privacyLevel = "public";
                                privacyLabel.setText("Public");
                                privacyIcon.setImageResource(R.drawable.ic_globe);
                                break;

                            case 1:
                                privacyLevel = "friends";
                                privacyLabel.setText("Friends");
                                privacyIcon.setImageResource(R.drawable.ic_friends);
                                break;

                            case 2:
                                privacyLevel = "private";
                                privacyLabel.setText("Private");
                                privacyIcon.setImageResource(R.drawable.ic_lock);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        RippleUtils.applyRipple(countryText, this.getResources().getColor(R.color.ripple));

        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterSendAmountActivity.this);
                builder.setTitle("Select Country");
                ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(EnterSendAmountActivity.this, android.R.layout.simple_list_item_1, countryKeys);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    // Drops the first character of originalAddress, the local 0, and prepends "+"
                    // and the country's code. For example "0XYZ" with code "NN" becomes "+NNXYZ".
                    // Each pick starts again from originalAddress, so prefixes never stack.
                    public void onClick(DialogInterface dialog, int pos) {
                        // adjust address with the selected country code
                        address = "+" + countryMap.get(countryKeys[pos]) + originalAddress.substring(1);
                        addressText.setText(address);

                        // shows selected country
                        countryText.setText("[" + countryKeys[pos] + "]");
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Called by the pin dialog with the entered code. It rebuilds the Transfer from the screen's
     * current amount, unit, message and scope, as the slider path does, and adds the code before
     * sending.
     */
    @Override
    public void onCodeEntered(String code) {
        if (!currency.equals("BTC")) {
            Transfer transfer = new Transfer(address,
                    AppSession.getInstance().getPbtcWallet().getId(EnterSendAmountActivity.this),
                    new BigDecimal(amountText.getText().toString()),
                    amountUnit
            );
            if (friend != null) {
                transfer.status = friend.name;
            }
            transfer.messageScope = privacyLevel;
            transfer.message = messageText.getText().toString();
            transfer.code = code;
            new TransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transfer);

        } else {
            Transfer transfer = new Transfer(address,
                    AppSession.getInstance().getBtcWallet().getId(EnterSendAmountActivity.this),
                    new BigDecimal(amountText.getText().toString()),
                    amountUnit
            );
            if (friend != null) {
                transfer.status = friend.name;
            }
            transfer.messageScope = privacyLevel;
            transfer.message = messageText.getText().toString();
            transfer.code = code;
            new TransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transfer);
        }
    }

    /**
     * loads contact information via email address
     */
    private ContactInfo loadContactByEmail(String emailaddress) {
        // Stays empty when no contact matches. At the end an empty name becomes a null
        // displayName, which callers treat as "show the address".
        String contactName = "";
        ContactInfo contactInfo = new ContactInfo();

        // search by email
        String[] projection2 = new String[]{
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA
        };

        String selection2 = ContactsContract.CommonDataKinds.Email.DATA + "=?";
        String[] selArgs2 = new String[] {emailaddress};

        // The first query maps the email to a contact id. The second reads that contact's name,
        // photo id and lookup key.
        Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection2, selection2, selArgs2, null);

        if( contactCursor.moveToFirst() ) {
            long contactId = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));

            contactInfo.contactId = contactId;

            String[] projection3 = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY
            };

            String selection3 = ContactsContract.Contacts._ID + "=?";
            String selArgs3[] = new String[]{ String.valueOf(contactId)};

            Cursor contactCursor2 = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection3, selection3, selArgs3, null);
            if( contactCursor2.moveToFirst() ) {
                contactName = contactCursor2.getString(contactCursor2.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactInfo.photoId = contactCursor2.getLong(contactCursor2.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                // The lookup URI is built from the id plus the lookup key read from the same row.
                contactInfo.lookupUri = ContactsContract.Contacts.getLookupUri(contactId, contactCursor2.getString(contactCursor2.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
            }

            if(!contactCursor2.isClosed()) {
                contactCursor2.close();
            }
        }


        // The outer cursor is closed whether or not a contact was found.
        if(!contactCursor.isClosed()) {
            contactCursor.close();
        }

        if (contactName.equals("")) {
            contactInfo.displayName = null;
        } else {
            contactInfo.displayName = contactName;
        }

        return contactInfo;
    }


    /**
     * loads contact information using mobile address
     */
    private ContactInfo loadContactByPhone(String phone) {

        String res = "";

        ContactInfo contactInfo = new ContactInfo();

        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY
        };
        // Uri.encode escapes the number so characters such as "+" survive as one path segment of
        // the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            // Only the first matching row is used. Its name, photo id and lookup URI fill the
            // ContactInfo.
            if (cursor.moveToFirst()) {
                long id2 = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                res = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactInfo.photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                contactInfo.lookupUri = ContactsContract.Contacts.getLookupUri(id2, cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
            }

            cursor.close();
        }

        // Same rule as the email lookup: no name means a null displayName.
        if (res.equals("")) {
            contactInfo.displayName = null;
        } else {
            contactInfo.displayName = res;
        }
        return contactInfo;
    }

    /**
     * loads the contact photo stored under the given data id
     */
    private Bitmap loadContactPhoto(long contactId) {
        // Callers pass a photo id here. The Data row with that id holds the image bytes in DATA15.
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contactId);
        Cursor cursor = getContentResolver().query(photoUri, BLOB_COLUMNS, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    // BitmapFactory returns null for bytes it cannot decode. Callers check for
                    // null before showing the image.
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        } finally {
            // The finally block closes the cursor even on the early return of the bitmap.
            if(!cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up in the action bar closes the screen with the same slide animation as Back.
            case android.R.id.home:
                // This ID represents the Home or Up button.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also closes the screen, with a slide-in-left and slide-out-right transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    final class RateRefreshTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {

            // Runs off the main thread. The Boolean from MarketData decides whether onPostExecute
            // refreshes the display.
            return MarketData.refreshRates();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // re-setting the text updates the equivalent amount with the new rate
                String amt = amountText.getText().toString();
                amountText.setText(amt);
            }
        }

    }

    final class TransferTask extends AsyncTask<Transfer, Void, Boolean> {
        /**
         * Kept from doInBackground so onPostExecute can pass it to the success fragment or read
         * its error.
         */
        Transfer transfer;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Transfer... params) {
            transfer = params[0];
            // Each attempt carries sendStartTime as a string. It changes only after a field error
            // below.
            return transfer.sendTransfer(EnterSendAmountActivity.this, String.valueOf(sendStartTime));
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if( progressDialog != null ) {
                progressDialog.dismiss();
            }
            if( success ) {
                TransferSentFragment newFragment = new TransferSentFragment();
                Bundle extras = new Bundle();
                extras.putInt("mode", mode);
                extras.putSerializable("transfer", transfer);
                newFragment.setArguments(extras);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(newFragment, "Sent");
                // Added without a container under the tag "Sent". commitAllowingStateLoss lets the
                // commit go through even if the activity state was already saved while the task
                // ran.
                transaction.commitAllowingStateLoss();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterSendAmountActivity.this);
                // Add the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses through the activity's dialog field, which holds the dialog
                        // built just below.
                        EnterSendAmountActivity.this.dialog.dismiss();
                    }
                });
                builder.setMessage(transfer.errorMessage);

                // Create the AlertDialog
                dialog = builder.create();
                dialog.show();
                // After a field error a new start time is taken, so the next attempt passes a
                // different value.
                if( transfer.hasFieldError ) {
                    sendStartTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress dialog is up while
            // the transfer is sent.
            progressDialog = ProgressDialog.show(EnterSendAmountActivity.this, null, "Sending...");
        }
    }

    final class PaymentRequestTask extends AsyncTask<PaymentRequest, Void, Boolean> {
        PaymentRequest paymentRequest;
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(PaymentRequest... params) {
            paymentRequest = params[0];
            // create() makes the request off the main thread. Its Boolean picks the success
            // fragment or the error alert.
            return paymentRequest.create();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if( progressDialog != null ) {
                progressDialog.dismiss();
            }
            if( success ) {
                TransferSentFragment newFragment = new TransferSentFragment();
                Bundle extras = new Bundle();
                extras.putInt("mode", mode);
                extras.putSerializable("paymentRequest", paymentRequest);
                newFragment.setArguments(extras);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(newFragment, "Sent");
                transaction.commitAllowingStateLoss();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterSendAmountActivity.this);
                // Add the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EnterSendAmountActivity.this.dialog.dismiss();
                    }
                });
                // Same alert as for transfers, but a failed request never resets sendStartTime.
                builder.setMessage(paymentRequest.errorMessage);

                // Create the AlertDialog
                dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(EnterSendAmountActivity.this, null, "Sending request...");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the one setupViews uses when it asks for READ_CONTACTS.
        switch (requestCode) {
            case 1: {
                // Repeats the contact lookup from setupViews, but matches on address rather than
                // originalAddress. For local numbers address may already carry the "+63" prefix.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    // address can be a mobile number or email address
                    // email address detection
                    if( address.contains("@") ) {
                        ContactInfo contact = loadContactByEmail(address);
                        if (contact.photoId != -1) {
                            Bitmap contactImage = loadContactPhoto(contact.photoId);
                            if (contactImage != null)
                                profileImage.setImageBitmap(contactImage);
                        }
                        if ((contact.displayName != null) && !contact.displayName.equals(address)) {
                            nameText.setText(contact.displayName);
                        } else {
                            nameText.setVisibility(View.GONE);
                            addressText.setVisibility(View.VISIBLE);
                        }
                    } else if (address.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                        // mobile address detection
                        ContactInfo contact = loadContactByPhone(address);
                        if (contact.photoId != -1) {
                            Bitmap contactImage = loadContactPhoto(contact.photoId);
                            if (contactImage != null)
                                profileImage.setImageBitmap(contactImage);
                        }
                        if ((contact.displayName != null) && !contact.displayName.equals(address)) {
                            nameText.setText(contact.displayName);
                        } else {
                            nameText.setVisibility(View.GONE);
                            addressText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        nameText.setVisibility(View.GONE);
                        addressText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // permission denied
                    nameText.setVisibility(View.GONE);
                    // Denied, or an empty result array from a cancelled request: only the raw
                    // address is shown.
                    addressText.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }
}
