/*
 * Collects a destination address, plus a destination tag when the currency is XRP, and then opens
 * SendBitcoinActivity. onCreate sets labels, instructions and visibility from the "currency"
 * extra. It wires a PermissionController so that the camera permission is checked before
 * ScanQrActivity opens. Each QR button first stores scanTarget and scanHint; launchScanner passes
 * scanTarget as the code that onActivityResult later branches on. There, URI prefixes are stripped
 * and a "?dt=" suffix is split back into the two fields. The send button validates the fields,
 * joins address and tag with "?dt=", and navigates with code 4; a cancelled result for that code
 * shows its error under the address field.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import fingerprint.cookie.ErrorLogger;
import app.navigation.SessionAwareNavigator;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.config.AppUtils;

public class EnterCryptoAddressActivity extends BaseActivity {
    /**
     * Currency code from the launching intent. onCreate calls equals on it directly, so it must be
     * present. It selects every XRP, PBTC, ETH/USDC and BCH branch below.
     */
    public String currency;
    public TextView destinationTagError, addressError;

    /**
     * Text passed to the scanner as "scan-to-pay-copy". Each QR button sets it before the
     * permission check, so launchScanner sees the hint for the button last tapped.
     */
    public String scanHint;
    /**
     * Set to 1 by the address QR button and to 2 by the tag QR button. launchScanner passes it on,
     * and onActivityResult uses 1 to fill the address and 2 to fill the tag.
     */
    public int scanTarget;

    /**
     * Built in onCreate. Its permissions listener is attached only between onStart and onStop.
     */
    public PermissionController qrScanner;

    public TextView walletAddressLabel, instructionText;
    public View destinationTagContainer;
    public EditText destinationAddressInput, destinationTagInput;
    public TextView xrpTagHint;
    public View xrpTagWarningContainer;
    public TextView xrpTagWarning;

    public CheckBox noTagCheckBox;

    public ImageView destinationAddressQr, destinationTagQr;
    public Button sendButton;

    /**
     * Puts the literal first, so a null currency gives false instead of throwing.
     */
    public final boolean isXrp() {
        return "XRP".equals(currency);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.segment.analytics.Analytics.with(this).screen(null, "EnterCryptoAddressActivity", null, null);
        setContentView(R.layout.activity_enter_crypto_address);

        currency = getIntent().getStringExtra("currency");
        String shortCurrency = currency;
        // PBTC keeps currency as "PBTC" for the next screen, but the title reads "PHP as BTC" and
        // shortCurrency becomes "BTC" for the label and button text.
        if (shortCurrency.equals("PBTC")) {
            showPlainTitle(getString(R.string.send_crypto, "PHP as BTC"));
            shortCurrency = "BTC";
        } else {
            showPlainTitle(getString(R.string.send_crypto, currency));
        }

        walletAddressLabel = (TextView) findViewById(R.id.walletAddressLabel);
        instructionText = (TextView) findViewById(R.id.instructionText);
        destinationTagContainer = findViewById(R.id.destinationTagContainer);
        destinationAddressInput = (EditText) findViewById(R.id.destinationAddress);
        destinationTagInput = (EditText) findViewById(R.id.destinationTag);
        xrpTagHint = (TextView) findViewById(R.id.xrpTagHint);
        xrpTagWarning = (TextView) findViewById(R.id.xrpTagWarning);
        xrpTagWarningContainer = findViewById(R.id.xrpTagWarningContainer);

        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        noTagCheckBox = (CheckBox) findViewById(R.id.noTag);
        destinationAddressQr = (ImageView) findViewById(R.id.destinationAddressQr);
        destinationTagQr = (ImageView) findViewById(R.id.destinationTagQr);
        sendButton = (Button) findViewById(R.id.send);

        addressError = findViewById(R.id.fieldAddressError);
        destinationTagError = findViewById(R.id.fieldDestinationTagError);

        if (isXrp()) {
            destinationTagContainer.setVisibility(View.VISIBLE);
            // The tag warning starts visible only if the checkbox is already checked at this
            // point; after that, the checkbox listener controls it.
            xrpTagWarningContainer.setVisibility(noTagCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            instructionText.setText(R.string.send_crypto_instructions_xrp);
        } else {
            destinationTagContainer.setVisibility(View.GONE);
            xrpTagWarningContainer.setVisibility(View.GONE);
            xrpTagHint.setVisibility(View.GONE);
            if (currency.equals("PBTC")) {
                instructionText.setText(R.string.send_crypto_instructions_pbtc);
            } else {
                instructionText.setText(getString(R.string.send_crypto_instructions, currency));
            }
        }

        walletAddressLabel.setText(getString(R.string.crypto_address, shortCurrency));
        sendButton.setText(getString(R.string.send_crypto, shortCurrency));

        // Prefills the address only when the intent carries a non-empty one. Otherwise the
        // layout's initial text stays.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("address"))) {
            destinationAddressInput.setText(getIntent().getStringExtra("address"));
        }

        // The rationale is anchored on the address QR view. requestPermission uses code 3, which
        // onRequestPermissionsResult matches. onGranted reads scanTarget when permission is
        // granted, so a grant that arrives after the system dialog still scans the field the user
        // chose.
        qrScanner = new PermissionController(new CameraPermissionRationale(destinationAddressQr),
            new PermissionHandler() {
                @Override
                public PermissionState getPermissionState() {
                    return WalletUtils.checkCameraPermission((Activity) EnterCryptoAddressActivity.this);
                }

                @Override
                public void onGranted() {
                    launchScanner(scanTarget);
                }

                @Override
                public void requestPermission() {
                    WalletUtils.requestCameraPermission(EnterCryptoAddressActivity.this, 3);
                }
            });

        noTagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "no tag" empties and disables the tag field and hides its error, so
                // send cannot append a tag. Unchecking re-enables the field but does not restore
                // the old text.
                destinationTagInput.clearFocus();
                if (isChecked) {
                    xrpTagWarningContainer.setVisibility(View.VISIBLE);
                    destinationTagQr.setEnabled(false);
                    destinationTagInput.setEnabled(false);
                    destinationTagQr.setAlpha(0.5f);
                    destinationTagInput.setText("");
                    destinationTagError.setVisibility(View.GONE);
                } else {
                    xrpTagWarningContainer.setVisibility(View.GONE);
                    destinationTagQr.setEnabled(true);
                    destinationTagInput.setEnabled(true);
                    destinationTagQr.setAlpha(1.0f);
                }
            }
        });

        // Opens the help article when tapped. updateDrawState keeps the paint's link colour but
        // drops the underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                AppUtils.openUrl(EnterCryptoAddressActivity.this,
                        "https://help.wallet.example/articles/xrp-wallets-without-destination-tags");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.story_color6));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        String tagWarningString = getString(R.string.xrp_tag_warning);
        SpannableString linkedText = new SpannableString(Html.fromHtml(tagWarningString));

        // The click, colour and bold spans go on the range that the string's HTML markup already
        // colours. That range becomes the tappable link.
        for (ForegroundColorSpan span : linkedText.getSpans(0, linkedText.length(), ForegroundColorSpan.class)) {
            int spanStart = linkedText.getSpanStart(span);
            int spanEnd = linkedText.getSpanEnd(span);
            linkedText.setSpan(clickableSpan, spanStart, spanEnd, 0);
            linkedText.setSpan(colorSpan, spanStart, spanEnd, 0);
            linkedText.setSpan(boldSpan, spanStart, spanEnd, 0);
        }

        // Without LinkMovementMethod, the TextView does not deliver taps to the ClickableSpan.
        xrpTagWarning.setMovementMethod(LinkMovementMethod.getInstance());
        xrpTagWarning.setText(linkedText);

        destinationAddressQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanTarget = 1;
                scanHint = getString(R.string.scan_qr_code);
                // Scanning starts only through the permission check. If permission is already
                // granted, onGranted launches the scanner with target 1.
                qrScanner.checkPermission();
            }
        });

        destinationTagQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanTarget = 2;
                scanHint = getString(R.string.scan_qr_code_destination_tag);
                // The same flow as the address button, but target 2 sends the result to the tag
                // field.
                qrScanner.checkPermission();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(EnterCryptoAddressActivity.this);
                String destinationAddress = destinationAddressInput.getText().toString().trim();
                // Errors accumulate in hasError instead of returning early, so every failing field
                // shows its error from one tap.
                boolean hasError = false;

                if (destinationAddress.isEmpty()) {
                    hasError = true;
                    showError(getString(R.string.this_is_required), addressError, destinationAddressInput);
                }

                if (isXrp()) {
                    String destinationTag = destinationTagInput.getText().toString().trim();
                    // The tag is checked only when an address is present, so an empty address
                    // never also flags the tag.
                    if (!destinationAddress.isEmpty()) {
                        if (!destinationTag.isEmpty()) {
                            // For example, address "rAbc" and tag "123" become "rAbc?dt=123". This
                            // is the same form that onActivityResult splits after a scan.
                            destinationAddress = destinationAddress + "?dt=" + destinationTag;
                        } else if (!noTagCheckBox.isChecked()) {
                            hasError = true;
                            showError(getString(R.string.this_is_required), destinationTagError, destinationTagInput);
                        }
                    }
                }

                if (!hasError) {
                    // Code 4 is the one onActivityResult checks for a cancelled send: the returned
                    // "error_msg" is shown under the address field.
                    SessionAwareNavigator navigator = new SessionAwareNavigator(EnterCryptoAddressActivity.this, 4);
                    Intent intent = new Intent(navigator.activity, SendBitcoinActivity.class);
                    intent.putExtra("currency", currency);
                    // The PIN is read from the AppSession singleton at tap time, and the JWT and
                    // EMV flags are always false here.
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    intent.putExtra("isJwt", false);
                    intent.putExtra("isEmv", false);
                    if (destinationAddress != null) {
                        intent.putExtra("address", destinationAddress);
                    }
                    navigator.startIfLoggedIn(intent);
                }
            }
        });

        // Any change to the address text clears its error, including setText from a scan result.
        destinationAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearError(addressError, destinationAddressInput);
            }
        });

        // Clears the tag error on every change, including the empty text set when "no tag" is
        // checked.
        destinationTagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearError(destinationTagError, destinationTagInput);
            }
        });
    }

    /**
     * The input's background must be a LevelListDrawable, or the cast throws. Level 1 draws the
     * error state and clearError sets it back to 0.
     */
    public final void showError(final String errorMsg, TextView errorTextView, EditText inputField) {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMsg);
        Drawable drawableState = inputField.getBackground();
        ((LevelListDrawable) drawableState).setLevel(1);
    }

    public final void clearError(TextView errorTextView, EditText inputField) {
        errorTextView.setText("");
        errorTextView.setVisibility(View.GONE);
        Drawable drawableState = inputField.getBackground();
        ((LevelListDrawable) drawableState).setLevel(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * resultCode is the scan target (1 or 2), used as the request code. checkSession is switched
     * off for this launch, and the hint extra is added only when scanHint is set.
     */
    public final void launchScanner(int resultCode) {
        SessionAwareNavigator navigator = new SessionAwareNavigator(this, resultCode);
        String hint = scanHint;
        navigator.checkSession = false;
        Intent intent = new Intent(navigator.activity, ScanQrActivity.class);
        if (hint != null) {
            intent.putExtra("scan-to-pay-copy", hint);
        }
        navigator.launch(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for codes 1 and 2, and RESULT_CANCELED for code 4, change the screen;
        // every other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String address = data.getStringExtra("address");
                if (isXrp()) {
                    // Strips the seven-character "ripple:" or four-character "xrp:" scheme. For
                    // example, "ripple:rAbc?dt=7" becomes "rAbc?dt=7", which is then split into
                    // address "rAbc" and tag "7".
                    if (address.startsWith("ripple:")) {
                        address = address.substring(7);
                    } else if (address.startsWith("xrp:")) {
                        address = address.substring(4);
                    }

                    if (address.contains("?dt=")) {
                        int index = address.indexOf("?dt=");
                        destinationAddressInput.setText(address.substring(0, index));
                        destinationTagInput.setText(address.substring(index + 4));
                    } else {
                        destinationAddressInput.setText(address);
                    }
                } else {
                    // ETH and USDC drop "ethereum:" (9 chars). BCH drops "bitcoincash:" (12) or
                    // "bchtest:" (8). Text without a known prefix is used as scanned.
                    if (currency.equals("ETH") || currency.equals("USDC")) {
                        if (address.startsWith("ethereum:")) {
                            address = address.substring(9);
                        }
                    } else if (currency.equals("BCH")) {
                        if (address.startsWith("bitcoincash:")) {
                            address = address.substring(12);
                        } else if (address.startsWith("bchtest:")) {
                            address = address.substring(8);
                        }
                    } else {
                        if (address.startsWith("bitcoin:")) {
                            try {
                                // Keep the scanned text unchanged if it cannot be parsed
                                String uri = address.contains("?") ? address.split("\\?")[0] : address;
                                address = uri.split(":")[1].replace("/", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    destinationAddressInput.setText(address);
                }
            } else if (requestCode == 2) {
                // A tag scan that contains "?dt=" fills both fields, overwriting the address.
                // Otherwise the whole scanned text becomes the tag.
                String address = data.getStringExtra("address");
                if (address.contains("?dt=")) {
                    int index = address.indexOf("?dt=");
                    destinationAddressInput.setText(address.substring(0, index));
                    destinationTagInput.setText(address.substring(index + 4));
                } else {
                    destinationTagInput.setText(address);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 4) {
                // A null data intent still marks the field with the error background, but with
                // empty message text.
                String errorMsg = data != null ? data.getStringExtra("error_msg") : "";
                showError(errorMsg, addressError, destinationAddressInput);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        // Code 3 matches requestPermission above. ensureGranted re-checks the state after the
        // system dialog closes.
        case 3: {
            qrScanner.ensureGranted();
        }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the controller receives permission updates only while the
        // activity is started.
        qrScanner.permissions.addListener(qrScanner);
    }

    @Override
    public void onStop() {
        super.onStop();
        qrScanner.permissions.removeListener(qrScanner);
    }

    public static void hideKeyboard(EnterCryptoAddressActivity activity) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the address input's window token; the tag field is in the same window, so the
        // keyboard hides whichever field has focus.
        im.hideSoftInputFromWindow(activity.destinationAddressInput.getWindowToken(), 0);
    }
}
