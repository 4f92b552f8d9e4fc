/*
 * Runs one screen that either sends money (mode 0) or requests money (any other mode) from a
 * recipient picked by phone number, email, address-book contact, recent contact or Facebook
 * friend. onCreate wires up every widget, and its listeners share the fields address, rawAddress,
 * friend, transferCurrency, privacy and recipientSelected, which the slide control reads when it
 * builds a Transfer or PaymentRequest. Work that touches the network or the address book runs in
 * the AsyncTask subclasses at the end. Their onPostExecute methods show either a
 * TransferSentFragment or an error dialog. Sends from accounts with two-factor set up take a
 * detour through PinDialogFragment, which calls back into onCodeEntered.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.Manifest;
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.braletix.asia.coinslibrary.CryptoCurrency;
import com.braletix.asia.coinslibrary.CurrencyManager;
import com.braletix.asia.coinslibrary.MarketData;
import com.braletix.asia.coinslibrary.Transfer;
import com.braletix.asia.coinslibrary.contacts.AppContact;
import com.braletix.asia.coinslibrary.contacts.RecentContact;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.auth.CountryCodes;
import com.braletix.asia.coinslibrary.utils.SocialLoginUtils;
import app.ui.BaseActivity;
import com.braletix.coinsapp.util.AppContactStore;
import app.config.ContactLookup;
import app.config.ContactInfo;
import com.braletix.coinsapp.util.ContactValidator;
import fingerprint.cookie.ErrorLogger;
import com.braletix.coinsapp.model.FBFriend;
import com.braletix.coinsapp.model.People;
import com.braletix.coinsapp.views.viewtools.AutoCompleteContactTextView;
import com.braletix.coinsapp.views.viewtools.ExpandableTextView;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.braletix.coinsapp.views.viewtools.SlideToUnlock;
import com.makeramen.roundedimageview.RoundedImageView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Also the TwoFactorListener for PinDialogFragment, so a confirmed code arrives through
 * onCodeEntered and restarts the send with that code.
 */
public class SendOrRequestMoneyActivity extends BaseActivity implements PinDialogFragment.TwoFactorListener {
    /**
     * Read from the "mode" extra with 0 as the default. Only the value 0 takes the send path;
     * every other value takes the request path.
     */
    int mode;
    /**
     * The wallet currency this screen was opened for, and never null after onCreate. A missing or
     * blank extra becomes "BTC". It picks the wallet, the balance, the exchange rate and the
     * spinner layout.
     */
    String currency;
    /**
     * The unit the typed amount is in: "BTC" or "PBTC" when the spinner is shown, or the wallet
     * currency itself for other currencies. The spinner listener and the amount watcher both read
     * it to decide which way to convert.
     */
    String transferCurrency;
    /**
     * The recipient identifier sent to the server. It is "fb:" plus an id for Facebook friends,
     * otherwise the typed or chosen value, with a leading 0 on a phone number replaced by the +63
     * prefix or a picked country code. A null or empty value blocks the slide action.
     */
    String address;
    /**
     * The recipient exactly as entered or chosen, before any prefix is applied. The country picker
     * rebuilds address from it, and the contact lookups match against it. It stays null when the
     * screen opens for a Facebook friend.
     */
    String rawAddress;
    SlideToUnlock slideToPay;
    private Spinner currencySpinner;
    private TextView currencyText;
    private CheckBox protectionCheckBox;
    AutoCompleteContactTextView recipientInput;
    EditText amountInput;
    TextView messageText;
    TextView countryText;
    private TextView balanceText;
    TextView nameText;
    RoundedImageView profileImage;
    TextView addressText;
    View nameView;
    View connectFbView;
    private View connectFbCard;
    /**
     * True once a recipient has been confirmed by a dropdown pick or the IME action. It stops the
     * focus-loss handler from parsing the same text a second time, and a tap on nameView clears
     * it.
     */
    boolean recipientSelected;
    /**
     * Formats shown amounts with grouping and exactly two decimals, so 1234.5 becomes "1,234.50".
     * With 0 before the point, a value under one keeps its leading zero: 0.5 becomes "0.50".
     */
    DecimalFormat amountFormat;
    TextView equivalentText;
    AlertDialog confirmDialog;
    /**
     * The chosen Facebook friend, or null for phone, email and recent-contact recipients. When it
     * is set, its name goes into transfer.status or payerName.
     */
    FBFriend friend;
    /**
     * One of "public", "friends" or "private". It is set from the privacy dialog or from the
     * session's last value, sent as messageScope, and saved back to the session only after a
     * successful send or request.
     */
    String privacy;
    /**
     * Passed as a string to every sendTransfer call. It is set when the activity is created and
     * again only after a failure with a field error, so a retry after any other failure reuses the
     * same value.
     */
    private long startTime;
    /**
     * data15 is the ContactsContract Data column that holds a photo row's image bytes
     * (Photo.PHOTO), so loadContactPhoto reads just that blob.
     */
    private static final String[] PHOTO_PROJECTION = new String[]{"data15"};
    /**
     * The keys of countryCodeMap in insertion order, used both as the rows of the country dialog
     * and to map a clicked index back to its code.
     */
    Object[] countryCodes;
    LinkedHashMap<String,String> countryCodeMap;
    TextView privacyLabel;
    ImageView privacyIcon;
    /**
     * Created only when the connect card is tapped. onActivityResult forwards results to it while
     * it is non-null, so the Facebook login callback can fire.
     */
    CallbackManager callbackManager;

    private ExpandableTextView walletBalanceView;
    private TextView walletBalanceCurrency;

    /**
     * Preset amounts from the launching intent. phpAmount applies only on a PBTC screen, and
     * btcAmount is used otherwise. Both stay null when the extras are absent.
     */
    private String btcAmount;
    private String phpAmount;

    /**
     * Builds the whole screen in a fixed order. Views are looked up first, then the amount watcher
     * is attached before the preset amount is written so the equivalent line fills in, and the
     * spinner listener is attached after that. The balance, the restored privacy and a rate
     * refresh come last. messageText is only looked up further down, but the slide listener that
     * uses it can fire only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_or_request_money);

        // Shared by the amount watcher for every PHP figure. The pattern forces two decimals, so
        // 10000 prints as "10,000.00".
        amountFormat = new DecimalFormat("#,###,##0.00");
        privacy = "public";
        // Records a screen event with the Segment analytics library each time the activity is
        // created.
        Analytics.with(SendOrRequestMoneyActivity.this).track("SendOrRequestMoneyActivity");
        mode = getIntent().getIntExtra("mode", 0);

        startTime = System.currentTimeMillis();
        // getExtras() returns null when the intent carries no extras. The resulting
        // NullPointerException is caught, so currency falls back to "BTC" both for that case and
        // for a blank value.
        try {
            currency = getIntent().getExtras().getString("currency");

            if(currency == null || currency.trim().equals("")){
                currency = "BTC";
            }

        }catch(NullPointerException npe){
            currency = "BTC";
        }

        profileImage = (RoundedImageView) findViewById(R.id.profileImage);
        addressText = (TextView) findViewById(R.id.addressText);
        currencySpinner = (Spinner) findViewById(R.id.currencySpinner);
        currencyText = (TextView) findViewById(R.id.currencyText);
        amountInput = (EditText) findViewById(R.id.amountText);
        balanceText = (TextView) findViewById(R.id.balanceText);
        slideToPay = (SlideToUnlock) findViewById(R.id.slideToPay);
        equivalentText = (TextView) findViewById(R.id.equivalentText);
        nameText = (TextView) findViewById(R.id.nameText);
        countryText = (TextView) findViewById(R.id.countryText);
        protectionCheckBox = (CheckBox) findViewById(R.id.protectionLink);
        walletBalanceView = (ExpandableTextView) findViewById(R.id.walletBalance);
        walletBalanceCurrency = (TextView) findViewById(R.id.walletBalanceCurrency);

        // Sending any currency other than BTC shows a tappable notice that opens a support article
        // in the browser.
        if(!currency.equals("BTC") && mode == 0){
            TextView blockchainText = (TextView) findViewById(R.id.blockchainText);
            blockchainText.setVisibility(View.VISIBLE);
            blockchainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent blockchainSupportIntent = new Intent(Intent.ACTION_VIEW);
                    blockchainSupportIntent.setData(Uri.parse("http://support.wallet.example/hc/en-us/articles/206113102"));
                    startActivity(blockchainSupportIntent);
                }
            });
        }

        // A single link span that opens an advisory article. updateDrawState colours the text with
        // the theme link colour and drops the underline, so the links look like coloured words.
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(tp.linkColor);
                tp.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent adviceIntent = new Intent(Intent.ACTION_VIEW);
                adviceIntent.setData(Uri.parse("https://wallet.example/blog/general-advisory-exercise-vigilance-regarding-investment/"));
                startActivity(adviceIntent);
            }
        };

        // fcs and bss are laid over the same ranges as cs so the linked words appear bold in the
        // app's estimate colour.
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.estimate_delivery));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);

        String customerProtectionHtml = getString(R.string.agree_customer_protection);

        // Colored parts of the text become bold, clickable links
        SpannableString spannableString = new SpannableString(Html.fromHtml(customerProtectionHtml));
        for (ForegroundColorSpan span : spannableString.getSpans(0, spannableString.length(), ForegroundColorSpan.class)) {

            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);

            // The flags argument 0 just marks these spans as ordinary; only the ranges the HTML
            // coloured are touched.
            spannableString.setSpan(cs, start, end, 0);
            spannableString.setSpan(fcs, start, end, 0);
            spannableString.setSpan(bss, start, end, 0);
        }

        // Without LinkMovementMethod the ClickableSpan would never receive taps, and tapping the
        // words would only toggle the checkbox.
        protectionCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        protectionCheckBox.setText(spannableString);

        // In send mode the slide control starts disabled, and only ticking this box enables it.
        // Unticking it disables the control again.
        protectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                slideToPay.setEnabled(isChecked);
            }
        });

        recipientInput = (AutoCompleteContactTextView) findViewById(R.id.autoCompleteContactTextView);
        // A Facebook friend passed in takes precedence over any "address" extra. In that case
        // rawAddress is left unset and the input box is not filled.
        friend = (FBFriend) getIntent().getSerializableExtra("fbFriend");

        if(friend != null){
            address = "fb:" + friend.id;
        }else{
            address = getIntent().getStringExtra("address");
            rawAddress = address;

            // Local numbers starting with 0 get the +63 country code
            if(ContactValidator.isPhone(address) && address.startsWith("0")){
                address = "+63" + address.substring(1);

                countryText.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
            }

            // Filling the input only when there is an address avoids writing "null" into the box.
            if(!TextUtils.isEmpty(address)) {
                recipientInput.setText(address);
            }
        }

        // The two presets are consumed further down, after the amount watcher exists.
        btcAmount = getIntent().getStringExtra("btcAmount");
        phpAmount = getIntent().getStringExtra("phpAmount");

        // The map keeps its insertion order, so the dialog rows and countryCodes indexes line up.
        countryCodeMap = CountryCodes.getCountryCodes();
        countryCodes = countryCodeMap.keySet().toArray();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s;

        // The action-bar title uses PHP for a PBTC wallet and the currency code otherwise. A null
        // or empty currency cannot occur here, because of the defaulting above.
        if (mode == 0) {
            if(!TextUtils.isEmpty(currency)) {

                if(currency.equals("PBTC")) {
                    s = new SpannableString("Send PHP");
                }else{
                    s = new SpannableString("Send " + currency);
                }

            }else{
                s = new SpannableString("Send PHP");
            }

            // Send mode starts locked until the customer-protection box is ticked.
            slideToPay.setEnabled(false);
        } else{
            slideToPay.setText("SLIDE TO REQUEST");

            if(!TextUtils.isEmpty(currency)) {

                if(currency.equals("PBTC")) {
                    s = new SpannableString("Request PHP");
                }else{
                    s = new SpannableString("Request " + currency);
                }
            }else{
                s = new SpannableString("Request PHP");
            }

            // Request mode needs no protection agreement, so the control is enabled at once and
            // the checkbox is hidden.
            slideToPay.setEnabled(true);
            protectionCheckBox.setVisibility(View.GONE);
        }

        // A plain tap, rather than a slide, only flashes a default alert bar.
        slideToPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageBar messageBar = MessageBar.makeDefault(SendOrRequestMoneyActivity.this, MessageBar.ALERT);
                messageBar.duration = MessageBar.LENGTH_SHORT;
                messageBar.prepare();
                messageBar.show();

            }
        });

        // Applies the light Roboto face to the whole title through FontSpan.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // Runs the checks and the submit when the slider reaches the end. Each failed check resets
        // the slider, shows a short alert and returns, so nothing is sent until recipient, amount
        // and note are all present.
        slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {

            @Override
            public void onUnlock() {
                // Clearing focus first lets the recipient focus handler parse any text still being
                // typed before address is read.
                recipientInput.clearFocus();

                if(address == null || address.isEmpty()){
                    slideToPay.reset();
                    MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, "Please select a recipient", MessageBar.ALERT);
                    messageBar.duration = MessageBar.LENGTH_SHORT;
                    messageBar.prepare();
                    messageBar.show();
                    return;
                }

                // A lone "." is rejected here because new BigDecimal(".") would throw further
                // down.
                if(amountInput.getText().toString().trim().isEmpty() || amountInput.getText().toString().trim().equals(".")){
                    slideToPay.reset();
                    MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, "Please enter an amount", MessageBar.ALERT);
                    messageBar.duration = MessageBar.LENGTH_SHORT;
                    messageBar.prepare();
                    messageBar.show();
                    return;
                }

                // An empty note also moves focus to the note field and asks for the soft keyboard,
                // so the user can type it at once.
                if(messageText.getText().toString().isEmpty()){
                    slideToPay.reset();
                    MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, "Please enter a note", MessageBar.ALERT);
                    messageBar.duration = MessageBar.LENGTH_SHORT;
                    messageBar.prepare();
                    messageBar.show();
                    messageText.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(messageText, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }

                // mode 0 sends money. Any other mode builds a PaymentRequest instead.
                if(mode == 0){

                    // Accounts with two-factor set up confirm with a code first
                    if(AppSession.getInstance().getTwoFactorType(SendOrRequestMoneyActivity.this) == null || AppSession.getInstance().getTwoFactorType(SendOrRequestMoneyActivity.this).equals("null")){
                        // The amount is in transferCurrency units, while the source wallet is
                        // always the one for the screen's currency. For example, a BTC wallet with
                        // PHP selected sends a PHP figure tagged "PBTC".
                        final Transfer transfer = new Transfer(address, AppSession.getInstance().getWallet(currency).getId(SendOrRequestMoneyActivity.this), new BigDecimal(amountInput.getText().toString()), transferCurrency);

                        // For Facebook recipients the friend's display name rides along in the
                        // status field.
                        if(friend != null){
                            transfer.status = friend.name;
                        }

                        transfer.messageScope = privacy;
                        transfer.message = messageText.getText().toString();
                        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks, such as a
                        // contact load or rate refresh that is still in progress.
                        new SendTransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new Transfer[]{transfer});
                    }else {
                        // The fragment calls onCodeEntered on this activity through listener, and
                        // the send continues there.
                        PinDialogFragment pdf = new PinDialogFragment();
                        pdf.listener = SendOrRequestMoneyActivity.this;
                        pdf.show(getSupportFragmentManager(), "Enter 2 Factor");
                    }
                }else{
                    // A request names the payer by address and the receiving wallet by id. The
                    // amount is taken as typed, without converting it.
                    PaymentRequest pr = new PaymentRequest();

                    if(friend != null){
                        pr.payerName = friend.name;
                    }

                    // Any non-BTC screen receives into the PBTC wallet, and only BTC screens use
                    // the BTC wallet.
                    if(!currency.equals("BTC")){
                        pr.receivingAccount = AppSession.getInstance().getPbtcWallet().getId(SendOrRequestMoneyActivity.this);
                    }else{
                        pr.receivingAccount = AppSession.getInstance().getBtcWallet().getId(SendOrRequestMoneyActivity.this);
                    }

                    pr.amount = new BigDecimal(amountInput.getText().toString());
                    pr.message = messageText.getText().toString();
                    pr.messageScope = privacy;
                    pr.payerContactInfo = address;

                    new SendPaymentRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new PaymentRequest[]{pr});
                }

                // The slider resets straight after a send or request starts, without waiting for
                // the task, so a failure leaves it ready for another try.
                slideToPay.reset();
            }
        });

        // The resource array's order fixes the positions: 0 is treated as PBTC and 1 as BTC, both
        // here and in the spinner listener.
        ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource(this, R.array.send_currency_array, R.layout.dropdown_item_blue);
        currencySpinner.setAdapter(currencyAdapter);

        // Picks the starting spinner position and transferCurrency from the wallet currency.
        if(currency.equals("PBTC")){
            currencySpinner.setSelection(0);
            transferCurrency = "PBTC";
        }else if(currency.equals("BTC")){
            currencySpinner.setSelection(1);
            transferCurrency = "BTC";
        }else{
            transferCurrency = currency;
            CharSequence[] currencyList = {currency};
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.dropdown_item_blue, currencyList);
            currencySpinner.setAdapter(adapter);
            currencySpinner.setSelection(0);
            currencySpinner.setEnabled(false);
            currencySpinner.setVisibility(View.GONE);

            currencyText.setText(currency);
            currencyText.setVisibility(View.VISIBLE);
            currencyText.setAlpha(0.5f);
        }

        // A request keeps the starting unit, so the spinner is locked.
        if(mode == 1) {
            currencySpinner.setEnabled(false);
        }

        // Rebuilds the "≈" line after every edit. Only the four BTC and PBTC pairings produce
        // text; other currencies leave the line as it was.
        TextWatcher amountTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is loose: this holds the converted PHP figure, not a rate.
                BigDecimal phpExchangeRate = BigDecimal.ZERO;

                if (currency.equals("BTC") && transferCurrency.equals("BTC")) {
                    // Empty input, a lone "." or a zero rate clears the line. The zero check also
                    // keeps the divisions in the PHP branches from dividing by zero.
                    if (s.toString().equals("") || s.toString().equals(".") || MarketData.getBtcRate().compareTo(BigDecimal.ZERO) == 0) {
                        equivalentText.setText("");
                    } else {
                        BigDecimal BTCAmount = new BigDecimal(s.toString());
                        // The rate is PHP per BTC. For example, 0.005 BTC at a rate of 2000000
                        // gives 10000.00, shown as "BTC 0.005 ≈ PHP 10,000.00".
                        phpExchangeRate = BTCAmount.multiply(MarketData.getBtcRate()).setScale(2, BigDecimal.ROUND_HALF_UP);
                        equivalentText.setText("BTC " + s.toString() + " \u2248 PHP " + amountFormat.format(phpExchangeRate.stripTrailingZeros()));
                    }
                } else if (currency.equals("BTC") && transferCurrency.equals("PBTC")) {
                    if (s.toString().equals("") || s.toString().equals(".") || MarketData.getBtcRate().compareTo(BigDecimal.ZERO) == 0) {
                        equivalentText.setText("");
                    } else {
                        BigDecimal phpAmount = new BigDecimal(s.toString());
                        // PHP is turned into BTC at 8 decimals with half-up rounding. For example,
                        // 500 at a rate of 2000000 gives 0.00025000, shown as 0.00025 once
                        // stripped.
                        BigDecimal btcExchangeRate = phpAmount.divide(MarketData.getBtcRate(), 8, RoundingMode.HALF_UP);
                        equivalentText.setText("PHP " + amountFormat.format(phpAmount.stripTrailingZeros()) + " \u2248 BTC " + btcExchangeRate.stripTrailingZeros().toPlainString());
                    }
                } else if (currency.equals("PBTC") && transferCurrency.equals("PBTC")) {
                    if (s.toString().equals("") || s.toString().equals(".") || MarketData.getPbtcRate().compareTo(BigDecimal.ZERO) == 0) {
                        equivalentText.setText("");
                    } else {
                        // A PBTC screen with PHP selected divides by the PBTC rate in the same
                        // way.
                        BigDecimal phpAmount = new BigDecimal(s.toString());
                        BigDecimal btcExchangeRate = phpAmount.divide(MarketData.getPbtcRate(), 8, RoundingMode.HALF_UP);
                        equivalentText.setText("PHP " + amountFormat.format(phpAmount.stripTrailingZeros()) + " \u2248 BTC " + btcExchangeRate.stripTrailingZeros().toPlainString());
                    }
                } else if (currency.equals("PBTC") && transferCurrency.equals("BTC")) {
                    if (s.toString().equals("") || s.toString().equals(".") || MarketData.getPbtcRate().compareTo(BigDecimal.ZERO) == 0) {
                        equivalentText.setText("");
                    } else {
                        // Same multiply-and-round-to-2 as the BTC branch, but with the PBTC rate.
                        BigDecimal BTCAmount = new BigDecimal(s.toString());
                        phpExchangeRate = BTCAmount.multiply(MarketData.getPbtcRate()).setScale(2, BigDecimal.ROUND_HALF_UP);
                        equivalentText.setText("BTC " + s.toString() + " \u2248 PHP " + amountFormat.format(phpExchangeRate.stripTrailingZeros()));
                    }
                }
            }

        };

        // The watcher is attached before the preset amount is written below, so a preset
        // immediately shows its equivalent.
        amountInput.addTextChangedListener(amountTextWatcher);

        // A PHP preset counts only on a PBTC screen. Otherwise a BTC preset switches the unit to
        // BTC, and with neither preset the box is emptied.
        if(this.currency.equals("PBTC") && phpAmount != null && !phpAmount.trim().equals("") && !phpAmount.trim().equals(".")){
            transferCurrency = "PBTC";
            currencySpinner.setSelection(0);

            // stripTrailingZeros with toPlainString keeps the box free of exponents and trailing
            // zeros, so "1.500" shows as "1.5".
            BigDecimal amount = new BigDecimal(phpAmount);
            amountInput.setText(amount.stripTrailingZeros().toPlainString());

        }else if(btcAmount != null && !btcAmount.trim().equals("") && !btcAmount.trim().equals(".")){
            transferCurrency = "BTC";
            currencySpinner.setSelection(1);

            BigDecimal amount = new BigDecimal(btcAmount);
            amountInput.setText(amount.stripTrailingZeros().toPlainString());

        }else{
            amountInput.setText("");
        }

        // Conversion on switching exists only for the two currencies whose spinner is shown.
        if(currency.equals("PBTC") || currency.equals("BTC")) {
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The rate follows the wallet currency, not the spinner position, so a PBTC
                    // screen converts with the PBTC rate in both directions.
                    BigDecimal exchangeRate;

                    if (currency.equals("BTC")) {
                        exchangeRate = MarketData.getBtcRate();
                    } else {
                        exchangeRate = MarketData.getPbtcRate();
                    }

                    // Converts the entered amount when switching between BTC and PHP
                    if (pos == 1) {
                        // The spinner also reports its current position, for example right after
                        // it is laid out. The unit check stops a repeat conversion when nothing
                        // actually changed.
                        if (!transferCurrency.equals("BTC")) {
                            transferCurrency = "BTC";
                            String delta = amountInput.getText().toString();

                            // Empty input, a lone ".", or a zero rate clears the amount instead of
                            // dividing by zero.
                            if (delta.trim().equals("") || delta.trim().equals(".") || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
                                amountInput.setText("");
                            } else {
                                BigDecimal amount = new BigDecimal(delta);
                                // PHP goes to BTC at 8 decimals. For example, 1000 at a rate of
                                // 4000000 gives 0.00025.
                                amount = amount.divide(exchangeRate, 8, BigDecimal.ROUND_HALF_UP);
                                amountInput.setText(amount.stripTrailingZeros().toPlainString());
                            }
                        }
                    } else {
                        // Position 0, or any position other than 1, means PHP, so the BTC amount
                        // is multiplied by the rate.
                        if (!transferCurrency.equals("PBTC")) {
                            transferCurrency = "PBTC";
                            String delta = amountInput.getText().toString();

                            // Multiplying needs no rate guard. A zero rate yields 0.
                            if (delta.trim().equals("") || delta.trim().equals(".")) {
                                amountInput.setText("");
                            } else {
                                BigDecimal amount = new BigDecimal(delta);
                                // BTC goes to PHP at 2 decimals. For example, 0.00025 at a rate of
                                // 4000000 gives 1000.00, shown as 1000.
                                amount = amount.multiply(exchangeRate).setScale(2, BigDecimal.ROUND_HALF_UP);
                                amountInput.setText(amount.stripTrailingZeros().toPlainString());
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        View privacyBox = findViewById(R.id.privacyBox);

        privacyIcon = (ImageView) findViewById(R.id.privacyIcon);
        privacyLabel = (TextView) findViewById(R.id.privacyLabel);
        messageText = (TextView) findViewById(R.id.messageText);

        // RippleUtils adds touch feedback in the app's ripple colour to the privacy row.
        RippleUtils.applyRipple(privacyBox, getResources().getColor(R.color.ripple));
        privacyBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(SendOrRequestMoneyActivity.this);
                builderSingle.setTitle("Set Privacy");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SendOrRequestMoneyActivity.this, android.R.layout.simple_list_item_1);

                arrayAdapter.add("Public");
                arrayAdapter.add("Friends");
                arrayAdapter.add("Private");

                // The row indexes 0, 1 and 2 map to public, friends and private. The field, label
                // and icon change together, so the screen always shows what will be sent.
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                privacy = "public";
                                privacyLabel.setText("Public");
                                privacyIcon.setImageResource(R.drawable.ic_globe);
                                break;
                            }
                            case 1: {
                                privacy = "friends";
                                privacyLabel.setText("Friends");
                                privacyIcon.setImageResource(R.drawable.ic_friends);
                                break;
                            }
                            case 2: {
                                privacy = "private";
                                privacyLabel.setText("Private");
                                privacyIcon.setImageResource(R.drawable.ic_lock);
                                break;
                            }
                        }

                        dialog.dismiss();
                    }
                });
                builderSingle.show();

            }
        });

        // The country label appears only for phone numbers that start with 0. Tapping it lets the
        // user replace the +63 prefix.
        RippleUtils.applyRipple(countryText, getResources().getColor(R.color.ripple));

        countryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(SendOrRequestMoneyActivity.this);
                builderSingle.setTitle("Select Country");
                final ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(SendOrRequestMoneyActivity.this, android.R.layout.simple_list_item_1, countryCodes);

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked code replaces the leading 0 of rawAddress. For example, a raw
                        // "0123456" with a code value of "44" becomes "+44123456". The label shows
                        // the key in brackets.
                        address = "+" + countryCodeMap.get(countryCodes[which]) + rawAddress.substring(1);
                        addressText.setText(address);
                        countryText.setText("[" + countryCodes[which] + "]");
                    }
                });
                builderSingle.show();
            }
        });

        nameView = findViewById(R.id.nameView);
        recipientSelected = false;

        // Posting defers the call until after layout, when the parent has a real width, so the
        // dropdown spans the whole row.
        recipientInput.post(new Runnable() {
            @Override
            public void run() {
                recipientInput.setDropDownWidth(((View) recipientInput.getParent()).getWidth());
            }
        });

        // Handles a pick from the suggestion list. It sets address and rawAddress from the chosen
        // item, fills the name, photo or address view, then hides the input and shows nameView.
        recipientInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // Suggestions come in three kinds: People, RecentContact, and anything else, which
                // is treated as a Facebook friend.
                AppContact selectedPeople = (AppContact) adapter.getItemAtPosition(position);

                if(selectedPeople instanceof People){
                    // For People entries the subtitle holds the phone number or email that becomes
                    // the recipient.
                    String selectedValue = ((People) selectedPeople).subtitle.toString();

                    // Clearing friend makes sure an earlier Facebook pick does not leak its name
                    // into this transfer.
                    friend = null;

                    countryText.setVisibility(View.GONE);

                    address = selectedValue;
                    rawAddress = address;

                     // A local number starting with 0 gets the prefix and shows the raw number
                     // with the country picker. No address-book lookup is done for it.
                     if(ContactValidator.isPhone(selectedValue)){
                        if(selectedValue.startsWith("0")){
                            address = "+63" + selectedValue.substring(1);
                            countryText.setVisibility(View.VISIBLE);
                            addressText.setVisibility(View.VISIBLE);
                            nameText.setVisibility(View.GONE);

                            addressText.setText(selectedValue);

                        }else{
                            addressText.setText(selectedValue);

                            // Other values are matched against the device contacts for a name and
                            // photo, which needs READ_CONTACTS. Without it a request is made with
                            // code 1, and onRequestPermissionsResult does the lookup once access
                            // is granted.
                            int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                // When the system says a rationale is due, an info bar explains
                                // why before the request. The request is made in both cases.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {

                                    MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                    messageBar.show();

                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                                } else {
                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                                }
                            } else {
                                // An "@" means an email lookup. Otherwise the digit check decides
                                // whether to try a phone lookup.
                                if (rawAddress.contains("@")) {
                                    ContactInfo contactInfo = findContactByEmail(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    // The name is shown only when it differs from the raw value.
                                    // Otherwise the raw address stays visible, which also covers a
                                    // failed lookup.
                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                    ContactInfo contactInfo = findContactByPhone(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    nameText.setVisibility(View.GONE);
                                    addressText.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                     }else{
                         // Non-phone values, such as email addresses, take the same lookup steps
                         // without any prefix handling.
                         addressText.setText(selectedValue);

                         int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                         if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                             if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {
                                 MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                 messageBar.show();
                                 ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                             } else {
                                 ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                             }
                         } else {
                             if (rawAddress.contains("@")) {
                                 ContactInfo contactInfo = findContactByEmail(rawAddress);

                                 if (contactInfo.photoId != -1) {
                                     Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                     if (bitmap != null) {
                                         profileImage.setImageBitmap(bitmap);
                                     }
                                 }

                                 if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                     nameText.setText(contactInfo.displayName);
                                     nameText.setVisibility(View.VISIBLE);
                                     addressText.setVisibility(View.GONE);
                                 } else {
                                     nameText.setVisibility(View.GONE);
                                     addressText.setVisibility(View.VISIBLE);
                                 }
                             } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                 ContactInfo contactInfo = findContactByPhone(rawAddress);

                                 if (contactInfo.photoId != -1) {
                                     Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                     if (bitmap != null) {
                                         profileImage.setImageBitmap(bitmap);
                                     }
                                 }

                                 if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                     nameText.setText(contactInfo.displayName);
                                     nameText.setVisibility(View.VISIBLE);
                                     addressText.setVisibility(View.GONE);
                                 } else {
                                     nameText.setVisibility(View.GONE);
                                     addressText.setVisibility(View.VISIBLE);
                                 }
                             } else {
                                 nameText.setVisibility(View.GONE);
                                 addressText.setVisibility(View.VISIBLE);
                             }

                         }
                    }

                }else if(selectedPeople instanceof RecentContact){
                    // For Facebook recents the photoUrl field is the literal "facebook" and
                    // phoneNumber holds the friend id, so the recipient becomes "fb:" plus that
                    // id.
                    String selectedValue = null;

                    if(((RecentContact) selectedPeople).photoUrl.equals("facebook")){
                        selectedValue = "fb:" + ((RecentContact) selectedPeople).phoneNumber;
                    }else{
                        selectedValue = ((RecentContact) selectedPeople).phoneNumber;
                    }

                    friend = null;

                    countryText.setVisibility(View.GONE);

                    address = selectedValue;
                    rawAddress = address;


                    // After that, a recent contact is handled exactly like a People pick.
                    if(ContactValidator.isPhone(selectedValue)){

                        if(selectedValue.startsWith("0")){
                            address = "+63" + selectedValue.substring(1);
                            countryText.setVisibility(View.VISIBLE);
                            addressText.setVisibility(View.VISIBLE);
                            nameText.setVisibility(View.GONE);

                            addressText.setText(selectedValue);

                        }else{
                            addressText.setText(selectedValue);

                            int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {

                                    MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                    messageBar.show();

                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                                } else {
                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                                }
                            } else {
                                if (rawAddress.contains("@")) {
                                    ContactInfo contactInfo = findContactByEmail(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                    ContactInfo contactInfo = findContactByPhone(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    nameText.setVisibility(View.GONE);
                                    addressText.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }else{
                        // This covers email and "fb:" recents: the raw value is shown, with a
                        // contact lookup when allowed.
                        addressText.setText(selectedValue);

                        int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {
                                MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                messageBar.show();
                                ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                            } else {
                                ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                            }
                        } else {
                            if (rawAddress.contains("@")) {
                                ContactInfo contactInfo = findContactByEmail(rawAddress);

                                if (contactInfo.photoId != -1) {
                                    Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                    if (bitmap != null) {
                                        profileImage.setImageBitmap(bitmap);
                                    }
                                }

                                if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                    nameText.setText(contactInfo.displayName);
                                    nameText.setVisibility(View.VISIBLE);
                                    addressText.setVisibility(View.GONE);
                                } else {
                                    nameText.setVisibility(View.GONE);
                                    addressText.setVisibility(View.VISIBLE);
                                }
                            } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                ContactInfo contactInfo = findContactByPhone(rawAddress);

                                if (contactInfo.photoId != -1) {
                                    Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                    if (bitmap != null) {
                                        profileImage.setImageBitmap(bitmap);
                                    }
                                }

                                if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                    nameText.setText(contactInfo.displayName);
                                    nameText.setVisibility(View.VISIBLE);
                                    addressText.setVisibility(View.GONE);
                                } else {
                                    nameText.setVisibility(View.GONE);
                                    addressText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                nameText.setVisibility(View.GONE);
                                addressText.setVisibility(View.VISIBLE);
                            }

                        }

                    }

                }else{
                    // Any other suggestion is cast to FBFriend and kept in friend, so the send can
                    // attach the friend's name.
                    FBFriend friendDetails = (FBFriend) selectedPeople;

                    countryText.setVisibility(View.GONE);
                    friend = friendDetails;
                    address = "fb:" + friendDetails.id;
                    nameText.setText(friendDetails.name);
                    addressText.setVisibility(View.GONE);

                    ImageLoader imgLoader = new ImageLoader(SendOrRequestMoneyActivity.this);
                    // The picture comes from the Graph API at 250 by 250 pixels, with the default
                    // profile drawable shown while it loads.
                    imgLoader.display("https://graph.facebook.com/" + friendDetails.id + "/picture/?height=250&width=250", profileImage, R.drawable.profile);
                }

                // Marking the recipient as chosen stops the focus-loss handler, triggered when
                // focus moves to the amount, from re-parsing the text.
                recipientSelected = true;

                recipientInput.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);

                amountInput.requestFocus();
            }
        });

        // Lets the keyboard's Next action confirm free-typed text as the recipient, using the same
        // steps as a dropdown pick.
        recipientInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This is set for every editor action, even when the text is empty and nothing is
                // confirmed.
                recipientSelected = true;

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Blank text is ignored. The view keeps showing the input so the user can keep
                    // typing.
                    if (!recipientInput.getText().toString().trim().isEmpty()) {
                        String selectedValue = recipientInput.getText().toString();

                        countryText.setVisibility(View.GONE);
                        friend = null;

                        // Unlike the focus handler, this path does not validate the value as an
                        // email or phone first.
                        address = selectedValue;
                        rawAddress = address;

                        if(ContactValidator.isPhone(selectedValue)){

                            if(selectedValue.startsWith("0")){
                                address = "+63" + selectedValue.substring(1);
                                countryText.setVisibility(View.VISIBLE);
                                addressText.setVisibility(View.VISIBLE);
                                nameText.setVisibility(View.GONE);

                                addressText.setText(selectedValue);

                            }else{
                                addressText.setText(selectedValue);

                                int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {

                                        MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                        messageBar.show();

                                        ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                                    } else {
                                        ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                                    }
                                } else {
                                    if (rawAddress.contains("@")) {
                                        ContactInfo contactInfo = findContactByEmail(rawAddress);

                                        if (contactInfo.photoId != -1) {
                                            Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                            if (bitmap != null) {
                                                profileImage.setImageBitmap(bitmap);
                                            }
                                        }

                                        if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                            nameText.setText(contactInfo.displayName);
                                            nameText.setVisibility(View.VISIBLE);
                                            addressText.setVisibility(View.GONE);
                                        } else {
                                            nameText.setVisibility(View.GONE);
                                            addressText.setVisibility(View.VISIBLE);
                                        }
                                    } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                        ContactInfo contactInfo = findContactByPhone(rawAddress);

                                        if (contactInfo.photoId != -1) {
                                            Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                            if (bitmap != null) {
                                                profileImage.setImageBitmap(bitmap);
                                            }
                                        }

                                        if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                            nameText.setText(contactInfo.displayName);
                                            nameText.setVisibility(View.VISIBLE);
                                            addressText.setVisibility(View.GONE);
                                        } else {
                                            nameText.setVisibility(View.GONE);
                                            addressText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }else{
                            addressText.setText(selectedValue);

                            int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {
                                    MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                    messageBar.show();

                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                                } else {
                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                                }
                            } else {
                                if (rawAddress.contains("@")) {
                                    ContactInfo contactInfo = findContactByEmail(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                    ContactInfo contactInfo = findContactByPhone(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    nameText.setVisibility(View.GONE);
                                    addressText.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        // The input is swapped for the recipient card only after a value has been
                        // accepted.
                        recipientInput.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);
                    }
                }

                // Returning false lets the default Next handling still run and move focus onward.
                return false;
            }
        });

        // Tapping the recipient card reopens the input to choose again. Clearing address means the
        // slide refuses to submit until a new recipient is set.
        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recipientSelected = false;
                nameView.setVisibility(View.GONE);
                address = null;

                recipientInput.setVisibility(View.VISIBLE);
                recipientInput.requestFocus();
                // Setting the same text again fires the text listeners once more, and moving the
                // cursor to the end lets the user edit at once.
                recipientInput.setText(recipientInput.getText());
                recipientInput.setSelection(recipientInput.getText().length());
            }
        });

        // When focus leaves with unconfirmed text, the text is checked and, if valid, taken as the
        // recipient. When focus returns, the cursor goes to the end.
        recipientInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && !recipientInput.getText().toString().trim().isEmpty() && !recipientSelected) {
                    String selectedValue = recipientInput.getText().toString().trim();

                    // Only values ContactValidator accepts as email or phone become the recipient.
                    // Anything else shows an alert, and address keeps whatever it held before.
                    if(ContactValidator.isEmail(selectedValue) || ContactValidator.isPhone(selectedValue)){
                        countryText.setVisibility(View.GONE);
                        friend = null;

                        address = selectedValue;
                        rawAddress = address;

                        if(ContactValidator.isPhone(selectedValue)){

                            if(selectedValue.startsWith("0")){
                                address = "+63" + selectedValue.substring(1);
                                countryText.setVisibility(View.VISIBLE);
                                addressText.setVisibility(View.VISIBLE);
                                nameText.setVisibility(View.GONE);

                                addressText.setText(selectedValue);

                            }else{
                                addressText.setText(selectedValue);

                                int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {
                                        MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                        messageBar.show();

                                        ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                                    } else {
                                        ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                                    }
                                } else {
                                    if (rawAddress.contains("@")) {
                                        ContactInfo contactInfo = findContactByEmail(rawAddress);

                                        if (contactInfo.photoId != -1) {
                                            Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                            if (bitmap != null) {
                                                profileImage.setImageBitmap(bitmap);
                                            }
                                        }

                                        if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                            nameText.setText(contactInfo.displayName);
                                            nameText.setVisibility(View.VISIBLE);
                                            addressText.setVisibility(View.GONE);
                                        } else {
                                            nameText.setVisibility(View.GONE);
                                            addressText.setVisibility(View.VISIBLE);
                                        }
                                    } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                        ContactInfo contactInfo = findContactByPhone(rawAddress);

                                        if (contactInfo.photoId != -1) {
                                            Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                            if (bitmap != null) {
                                                profileImage.setImageBitmap(bitmap);
                                            }
                                        }

                                        if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                            nameText.setText(contactInfo.displayName);
                                            nameText.setVisibility(View.VISIBLE);
                                            addressText.setVisibility(View.GONE);
                                        } else {
                                            nameText.setVisibility(View.GONE);
                                            addressText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }else{
                            addressText.setText(selectedValue);

                            int permissionCheck = ContextCompat.checkSelfPermission(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(SendOrRequestMoneyActivity.this, Manifest.permission.READ_CONTACTS)) {
                                    MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, getString(R.string.permission_sendbtc_readcontact), MessageBar.INFO);
                                    messageBar.show();

                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

                                } else {
                                    ActivityCompat.requestPermissions(SendOrRequestMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                                }
                            } else {
                                if (rawAddress.contains("@")) {
                                    ContactInfo contactInfo = findContactByEmail(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else if (rawAddress.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                                    ContactInfo contactInfo = findContactByPhone(rawAddress);

                                    if (contactInfo.photoId != -1) {
                                        Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                                        if (bitmap != null) {
                                            profileImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (contactInfo.displayName != null && !contactInfo.displayName.equals(rawAddress)) {
                                        nameText.setText(contactInfo.displayName);
                                        nameText.setVisibility(View.VISIBLE);
                                        addressText.setVisibility(View.GONE);
                                    } else {
                                        nameText.setVisibility(View.GONE);
                                        addressText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    nameText.setVisibility(View.GONE);
                                    addressText.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        recipientInput.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);
                    }else{
                        MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, "Invalid email or phone #", MessageBar.ALERT);
                        messageBar.duration = MessageBar.LENGTH_SHORT;
                        messageBar.prepare();
                        messageBar.show();
                    }

                } else if (hasFocus) {
                    // Re-setting the text on focus gain fires the text listeners again, and the
                    // cursor is placed after the last character.
                    recipientInput.setText(recipientInput.getText());
                    recipientInput.setSelection(recipientInput.getText().length());
                }
            }

        });
        
        // The Facebook connect card appears only when ErrorLogger reports no friends permission.
        // Otherwise the friend list is loaded if the shared store is still empty.
        connectFbView = findViewById(R.id.connectFbView);
        connectFbCard = findViewById(R.id.connectFbCard);

        if(ErrorLogger.hasFriendsPermission(SendOrRequestMoneyActivity.this)) {
            if(AppContactStore.getInstance().getContacts().isEmpty()){
                AppContactStore.getInstance().load();
            }
        }else{
            connectFbView.setVisibility(View.VISIBLE);

            RippleUtils.applyRipple(connectFbCard, getResources().getColor(R.color.ripple));
            connectFbCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new callback manager is created and registered on every tap.
                    // onActivityResult feeds the login result to it.
                    callbackManager = new CallbackManagerImpl();

                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        // Successful login
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // An empty Facebook id in the session means the account is not yet
                            // linked, so FacebookConnectTask links it first. If it is already
                            // linked, contacts are loaded and the card is hidden at once.
                            if (AppSession.getInstance().getFacebookId(SendOrRequestMoneyActivity.this).equals("")) {
                                new FacebookConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                            } else {
                                AppContactStore.getInstance().load();
                                connectFbView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                        }
                    });

                    // Starts the SDK login for the profile, friends, email and photos permissions.
                    // The result comes back through onActivityResult into callbackManager.
                    LoginManager.getInstance().logInWithReadPermissions(SendOrRequestMoneyActivity.this, Arrays.asList("public_profile", "user_friends", "email", "user_photos"));
                }
            });
        }

        // Address-book suggestions load in the background only when the screen was not opened with
        // a preset address.
        if(getIntent() != null && TextUtils.isEmpty(getIntent().getStringExtra("address"))) {
            new ContactLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }

        // Non-zero balances are cut, never rounded, to the currency's precision. For example,
        // 1234.567 at precision 2 becomes 1234.56.
        BigDecimal balance = AppSession.getInstance().getWallet(currency).getBalance(this);
        CryptoCurrency crypto = CurrencyManager.getInstance().getCurrency(currency);

        if(balance.compareTo(BigDecimal.ZERO) != 0 && crypto != null && crypto.precision > 0){
            balance = balance.setScale(crypto.precision, RoundingMode.DOWN);
        }

        String balanceString;

        // PHP, PBTC and two-decimal currencies show grouped money figures such as "1,234.56".
        // Other currencies show the plain value without trailing zeros, such as 0.1234.
        if(currency.equals("PHP") || currency.equals("PBTC") || (crypto != null && crypto.precision == 2)){
            DecimalFormat curDecimalFormat = new DecimalFormat("#,###,##0.00");
            balanceString = curDecimalFormat.format(balance);

        }else{
            balanceString = balance.stripTrailingZeros().toPlainString();
        }

        walletBalanceView.setOriginalText("Wallet balance: " + balanceString);
        // PBTC balances are labelled PHP, both in the balance view and beside it.
        walletBalanceView.setCurrency(currency.equals("PBTC") ? "PHP" : currency);

        walletBalanceCurrency.setText(currency.equals("PBTC") ? "PHP" : currency);

        // The separate currency label is hidden only once the view has finished opening, and it
        // shows again as soon as a close starts.
        walletBalanceView.setOnToggleListener(new ExpandableTextView.OnToggleListener() {
            @Override
            public void onToggle(boolean open, boolean done) {
                walletBalanceCurrency.setVisibility( open && done ? View.GONE : View.VISIBLE);
            }
        });

        // Restores the privacy saved after the last successful send or request. An unrecognised
        // value keeps the "public" set at the start of onCreate.
        String lastPrivacy = AppSession.getInstance().getPaymentPrivacy(SendOrRequestMoneyActivity.this);

        if(lastPrivacy.equals("public")){
            privacy = "public";
            privacyLabel.setText("Public");
            privacyIcon.setImageResource(R.drawable.ic_globe);
        }else if(lastPrivacy.equals("friends")){
            privacy = "friends";
            privacyLabel.setText("Friends");
            privacyIcon.setImageResource(R.drawable.ic_friends);
        } else if(lastPrivacy.equals("private")){
            privacy = "private";
            privacyLabel.setText("Private");
            privacyIcon.setImageResource(R.drawable.ic_lock);
        }

        // When fresh rates arrive, RateRefreshTask rewrites the amount so the equivalent line is
        // recomputed.
        new RateRefreshTask().execute();
    }



    /**
     * Called by PinDialogFragment with the entered code. It builds the same Transfer as the direct
     * path, reading the current fields, and adds the code before sending.
     */
    @Override
    public final void onCodeEntered(String pin) {
        final Transfer transfer = new Transfer(address, AppSession.getInstance().getWallet(currency).getId(this), new BigDecimal(amountInput.getText().toString()), transferCurrency);

        if(friend != null){
            transfer.status = friend.name;
        }

        transfer.messageScope = privacy;
        transfer.message = messageText.getText().toString();
        transfer.code = pin;

        new SendTransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Transfer[]{transfer});
    }

    /**
     * Resolves an email to a device contact in two queries. The Email data table gives the contact
     * id, then the Contacts table gives the display name, photo id and lookup key. An empty name
     * is returned as a null displayName.
     */
    final ContactInfo findContactByEmail(String email) {
        ContactInfo contactInfo = new ContactInfo();
        String contactId = "";
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA
        };

        String contactName = "";
        // An exact match on the stored address: "=?" compares the whole value, so near matches are
        // not found.
        String selection = ContactsContract.CommonDataKinds.Email.DATA + "=?";
        String[] selectionArgs = new String[] { email };

        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection,
                selectionArgs, null);

        // Only the first matching row is used when several contacts share the email.
        if(cursor.moveToFirst()) {
            int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            long contactIdNumber = cursor.getLong(contactIdIndex);
            contactId = String.valueOf(contactIdNumber);

            contactInfo.contactId = contactIdNumber;

            // Reads the contact row for the found id to get the fields the email row lacks.
            Cursor cursor2 = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.PHOTO_ID,
                            ContactsContract.Contacts.LOOKUP_KEY
                    },
                    ContactsContract.Contacts._ID + "=?",
                    new String[] {contactId},
                    null);

            if(cursor2.moveToFirst()) {
                int nameIndex = cursor2.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                contactName = cursor2.getString(nameIndex);

                int photoIdIndex = cursor2.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                contactInfo.photoId = cursor2.getLong(photoIdIndex);

                int keyIndex = cursor2.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                // The lookup URI pairs the id with the lookup key, so it can still find the
                // contact later.
                contactInfo.lookupUri = ContactsContract.Contacts.getLookupUri(contactIdNumber, cursor2.getString(keyIndex));
            }

            cursor2.close();
        }else{
            cursor.close();
        }

        cursor.close();

        // Callers test displayName for null, so an empty name is mapped to null to mean not found.
        if(contactName.equals("")){
            contactInfo.displayName = null;
        }else{
            contactInfo.displayName = contactName;
        }

        return contactInfo;
    }

    /**
     * Resolves a phone number through PhoneLookup, which matches the stored numbers whatever their
     * formatting. The first match supplies the name, photo id and lookup URI, and a miss leaves
     * displayName null.
     */
    final ContactInfo findContactByPhone(String phone) {
        ContactInfo contactInfo = new ContactInfo();
        String[] projection = new String[] {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.LOOKUP_KEY
        };
        String contactName = "";

        // The number is URI-encoded, so characters such as "+" and spaces survive the path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        // A null cursor is treated as no match, and displayName ends up null.
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                long contactIdNumber = cursor.getLong(idIndex);

                int displayNameColumn = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                contactName = cursor.getString(displayNameColumn);

                // The PhoneLookup projection shares these column names with Contacts, so the
                // Contacts constants find the right indexes.
                int photoIdIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                contactInfo.photoId = cursor.getLong(photoIdIndex);

                int keyIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                contactInfo.lookupUri = ContactsContract.Contacts.getLookupUri(contactIdNumber, cursor.getString(keyIndex));
            }

            cursor.close();
        }

        if(contactName.equals("")){
            contactInfo.displayName = null;
        }else{
            contactInfo.displayName = contactName;
        }

        return contactInfo;
    }

    /**
     * Returns the decoded image from a contact's photo data row, or null when the row or blob is
     * missing or cannot be decoded.
     */
    private Bitmap loadContactPhoto(long photoId) {

        // A contact's photo id is the id of a Data row, so it is appended to the Data table's URI.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);

        // The finally block closes the cursor even when reading or decoding throws.
        Cursor cursor = getContentResolver().query(uri, PHOTO_PROJECTION, null, null, null);

        try {

            Bitmap pic = null;

            if (cursor.moveToFirst()){
                byte[] data = cursor.getBlob(0);

                if (data != null) {
                    pic = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }

            return pic;

        } finally {
            cursor.close();
        }
    }

    /**
     * The Up arrow closes the screen with a slide-right animation. Every other item goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                returnVal = true;
                break;
            }

            default: {
                returnVal = super.onOptionsItemSelected(item);
                break;
            }
        }

        return returnVal;
    }

    /**
     * After the default back handling, the keyboard is hidden using the recipient field's window
     * token, and the close uses the same slide animation as Up.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recipientInput.getWindowToken(), 0);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Handles the READ_CONTACTS request made with code 1. On grant it repeats the email or phone
     * lookup against address. On refusal it shows the raw address instead of a name.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The lookup uses address, which for 0-prefixed numbers already carries the
                    // +63 prefix.
                    if (address.contains("@")) {
                        ContactInfo contactInfo = findContactByEmail(address);

                        if(contactInfo.photoId != -1){
                            Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                            if(bitmap != null) {
                                profileImage.setImageBitmap(bitmap);
                            }
                        }

                        if (contactInfo.displayName != null && !contactInfo.displayName.equals(address)) {
                            nameText.setText(contactInfo.displayName);
                        } else {
                            nameText.setVisibility(View.GONE);
                            addressText.setVisibility(View.VISIBLE);
                        }
                    } else if (address.substring(1).replace(" ", "").matches("-?\\d+(\\.\\d+)?")) {
                        ContactInfo contactInfo = findContactByPhone(address);

                        if(contactInfo.photoId != -1){
                            Bitmap bitmap = loadContactPhoto(contactInfo.photoId);
                            if(bitmap != null) {
                                profileImage.setImageBitmap(bitmap);
                            }
                        }

                        if (contactInfo.displayName != null && !contactInfo.displayName.equals(address)) {
                            nameText.setText(contactInfo.displayName);
                        } else {
                            nameText.setVisibility(View.GONE);
                            addressText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        nameText.setVisibility(View.GONE);
                        addressText.setVisibility(View.VISIBLE);
                    }


                } else {
                    // Without contacts access no name can be found, so the address text is shown.
                    nameText.setVisibility(View.GONE);
                    addressText.setVisibility(View.VISIBLE);
                }

                return;
            }
        }
    }

    /**
     * Passes activity results to the Facebook callback manager once one exists. Before the connect
     * card is tapped it is null, and nothing is forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * Submits a PaymentRequest in the background behind a progress dialog. On success it shows
     * TransferSentFragment with the request, and on failure it shows an error dialog.
     */
    final class SendPaymentRequestTask extends AsyncTask {
        ProgressDialog progressDialog;
        PaymentRequest paymentRequest;

        @Override
        protected Object doInBackground(Object[] param) {
            paymentRequest = ((PaymentRequest[]) param)[0];

            // create() returns a Boolean success flag, and onPostExecute unboxes it.
            return paymentRequest.create();
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SendOrRequestMoneyActivity.this, null, "Sending request...");
        }

        /**
         * The progress dialog is dismissed before either outcome is shown.
         */
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            // The privacy is saved only on success, so the next screen starts with the last
            // setting actually used.
            if(success){
                AppSession.getInstance().setPaymentPrivacy(SendOrRequestMoneyActivity.this, privacy);

                TransferSentFragment transferSentFragment = new TransferSentFragment();
                Bundle args = new Bundle();
                args.putInt("mode", mode);
                args.putSerializable("paymentRequest", paymentRequest);
                transferSentFragment.setArguments(args);

                getSupportFragmentManager().beginTransaction().add(transferSentFragment, "Sent").commitAllowingStateLoss();
            }else{

                // A non-empty errorCode means the server named the failure. Otherwise only
                // errorMessage is shown with an OK button.
                if(paymentRequest.errorCode != null && !paymentRequest.errorCode.isEmpty()) {

                    String message = paymentRequest.errorMessage;
                    String errorCode = paymentRequest.errorCode;

                    AlertDialog.Builder builder = new AlertDialog.Builder(SendOrRequestMoneyActivity.this);
                    // The buttons dismiss through confirmDialog, which is assigned below before
                    // the dialog can be shown or tapped.
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmDialog.dismiss();
                        }
                    });

                    // Limit errors offer an account upgrade
                    if(errorCode.equals("maximum_open_requests_reached") || errorCode.equals("max_request_amount") || errorCode.equals("max_request_per_period") || errorCode.equals("selfie_verification_required") ){
                        // The upgrade button starts VerificationActivity with the session pin,
                        // using request code 0.
                        builder.setPositiveButton("Upgrade my account", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(SendOrRequestMoneyActivity.this, VerificationActivity.class);
                                intent.putExtra("pin", AppSession.getInstance().pin);
                                startActivityForResult(intent, 0);
                                confirmDialog.dismiss();
                            }
                        });
                    }
                    builder.setMessage(message);

                    confirmDialog = builder.create();
                    confirmDialog.show();

                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendOrRequestMoneyActivity.this);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmDialog.dismiss();
                        }
                    });
                    builder.setMessage(paymentRequest.errorMessage);

                    confirmDialog = builder.create();
                    confirmDialog.show();
                }
            }
        }
    }

    /**
     * Sends a Transfer in the background behind a progress dialog. It reports success with
     * TransferSentFragment, and failure with a dialog showing transfer.errorMessage.
     */
    final class SendTransferTask extends AsyncTask {
        ProgressDialog progressDialog;
        Transfer transfer;

        @Override
        protected Object doInBackground(Object[] param) {
            transfer = ((Transfer[]) param)[0];

            // startTime is passed as its decimal string, unchanged between retries unless a field
            // error reset it.
            return transfer.sendTransfer(SendOrRequestMoneyActivity.this, String.valueOf(startTime));
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SendOrRequestMoneyActivity.this, null, "Sending...");
        }

        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            // Adding the fragment with commitAllowingStateLoss means the commit still goes through
            // if the activity's state was already saved when the task finished.
            if(success){
                AppSession.getInstance().setPaymentPrivacy(SendOrRequestMoneyActivity.this, privacy);

                TransferSentFragment transferSentFragment = new TransferSentFragment();
                Bundle args = new Bundle();
                args.putInt("mode", mode);
                args.putSerializable("transfer", transfer);
                transferSentFragment.setArguments(args);

                getSupportFragmentManager().beginTransaction().add(transferSentFragment, "Sent").commitAllowingStateLoss();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(SendOrRequestMoneyActivity.this);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirmDialog.dismiss();
                    }
                });
                builder.setMessage(transfer.errorMessage);

                confirmDialog = builder.create();
                confirmDialog.show();

                // Only a field error refreshes startTime. Other failures keep it for the next try.
                if(transfer.hasFieldError) {
                    startTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Loads device contacts through ContactLookup in the background, then clears the recipient box
     * once that finishes.
     */
    final class ContactLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] param) {
            return ContactLookup.getInstance(SendOrRequestMoneyActivity.this).loadContacts();
        }

        protected void onPostExecute(Object result) {
            // The box is emptied here after the load.
            recipientInput.setText("");
        }
    }

    /**
     * Links the signed-in Facebook account to the app account using the current access token. On
     * success it loads the friend store and hides the connect card.
     */
    final class FacebookConnectTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] param) {
            // A null token makes the task report failure without calling the server.
            String token = AccessToken.getCurrentAccessToken().getToken();

            if(token == null){
                return false;
            }

            // SocialLoginUtils.connect returns the Boolean that onPostExecute unboxes.
            return SocialLoginUtils.connect("facebook", token);
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SendOrRequestMoneyActivity.this, null, "Connecting Facebook account...");
        }

        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            // Success reloads the shared contact store, so Facebook friends appear in suggestions.
            if(success){
                MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, "Facebook successfully connected!", MessageBar.CONFIRM);
                messageBar.prepare();
                messageBar.show();

                AppContactStore.getInstance().load();
                connectFbView.setVisibility(View.GONE);
            }else{
                // On failure the alert shows SocialLoginUtils.getLastError(), the error from the
                // connect call.
                MessageBar messageBar = MessageBar.make(SendOrRequestMoneyActivity.this, SocialLoginUtils.getLastError(), MessageBar.ALERT);
                messageBar.prepare();
                messageBar.show();
            }

        }
    }


    /**
     * Refreshes the market rates in the background. It uses plain execute(), unlike the other
     * tasks in this screen, which run on THREAD_POOL_EXECUTOR.
     */
    final class RateRefreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... nada) {
           return MarketData.refreshRates();
        }

        protected void onPostExecute(Boolean run) {
            if(run) {
                // Writing the same text back fires afterTextChanged, so the equivalent line is
                // recomputed with the new rates.
                amountInput.setText(amountInput.getText().toString());
            }
        }
    }

}
