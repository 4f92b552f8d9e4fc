/*
 * Collects the quantity and recipient for one gift card denomination and submits the purchase as a
 * sell order paid with the PBTC method. The merchant and denomination arrive as serializable
 * intent extras. onCreate fills the screen and a GiftCardOrder, and a text watcher keeps the shown
 * total equal to denomination value times quantity. Sliding to pay validates the inputs, builds an
 * Outlet holding the order fields and hands the order to a CashOutViewModel. Its state stream,
 * observed in initViews, drives the progress dialogs, the two-factor prompts, the error dialogs
 * and, on success, navigation home plus a confirmation fragment. Codes entered in the two-factor
 * dialog are sent back through listeners into the same view model.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.SlideToUnlock;

import wallet.util.WalletUtils;

import app.tfa.TwoFactorDialogFragment;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.cashout.details.callbacks.CashOutViewModel;
import app.ui.handlers.GiftCardOrderDialogClickListener;
import app.ui.handlers.GiftCardOrderDialogListener;
import app.mobile.client.ui.GiftCardOrderSentFragment;
import app.config.AppUtils;
import app.account.Order;
import app.mobile.core.account.AppSession;
import app.giftcard.Denomination;
import app.giftcard.GiftCardMerchant;
import app.mobile.core.data.giftcard.GiftCardOrder;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import com.devspark.appmsg.AppMsg;

public class GiftCardOrderActivity extends app.ui.base.MessageActivity {

    /**
     * Obtained through ViewModelProvider in initViews, so it is scoped to this activity's view
     * model store; every submit and two-factor step goes through it, and results come back as
     * state events.
     */
    public CashOutViewModel viewModel;

    //UI elements
    public TextView giftCardText;
    /**
     * Denomination and quantity drive amountText, which shows value × quantity.
     */
    public TextView denominationText;
    public EditText quantityText;
    public TextView amountText;
    /**
     * When checked, it fills the recipient fields from the session and locks them.
     */
    public CheckBox sendToSelfCheck;
    public EditText nameText;
    public EditText emailText;
    public EditText phoneText;
    public EditText messageText;
    public TextView balanceText;

    public SlideToUnlock slideToPay;

    //DATA
    public GiftCardMerchant giftCard;
    public Denomination denomination;
    /**
     * Built from the denomination in onCreate. Its sellOrder is filled in when the user slides to
     * pay, and on success it is replaced by the view model's selected account before the order is
     * passed to the confirmation fragment.
     */
    public GiftCardOrder giftCardOrder;
    /**
     * Created in onCreate and reused by the quantity watcher, so the initial amount and later
     * totals share one format.
     */
    public DecimalFormat amountFormat;
    /**
     * Shared by the request-code failure dialog and showMessageDialog; whichever was created last
     * is the one the OK button dismisses.
     */
    public AlertDialog errorDialog;

    /**
     * Set to "PBTC" in onCreate and passed to selectAccount together with the order.
     */
    public String paymentMethod;

    public ProgressDialog progressDialog;
    /**
     * The current two-factor prompt; showTwoFactorDialog, resendMfaCode and the MFA branch all
     * read or replace it.
     */
    public TwoFactorDialogFragment twoFactorBaseDialog;

    /**
     * Method to show two factor dialog
     *
     * @param twoFa two factor type
     */
    public final void showTwoFactorDialog(String twoFa) {
        // Any open two-factor prompt and spinner are closed first, so only the new prompt remains.
        if (twoFactorBaseDialog != null)
            twoFactorBaseDialog.dismiss();
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        twoFactorBaseDialog = TwoFactorDialogFragment.createWithType(twoFa);
        // The result listener asks the view model to send a code, and the submit listener checks
        // the entered code under the "order" context.
        twoFactorBaseDialog.setResultListener(accessCode -> viewModel.requestCode(accessCode));
        twoFactorBaseDialog.setSubmitListener(accessCode -> viewModel.verifyAccessCode(accessCode, "order"));
        twoFactorBaseDialog.show(getSupportFragmentManager(), "Enter 2 Factor");
    }

    /**
     * Keeps the open prompt and repoints its submit listener, so the next code completes
     * authentication against the new contract id; with no prompt it does nothing.
     */
    public final void resendMfaCode(String contractId) {
        if (twoFactorBaseDialog != null) {
            twoFactorBaseDialog.setSubmitListener(otp -> viewModel.completeAuth(contractId, otp));
        }
    }
    @Override
    public void initViews() {

        viewModel = new ViewModelProvider(getViewModelStore(),
                new OutletViewModelFactory(getApplication())).get(CashOutViewModel.class);
        // Each state event is matched on its status. Most branches dismiss any spinner before
        // showing their own UI; the three factor-required branches rely on showTwoFactorDialog to
        // do it, and TFA_SUCCESS leaves the spinner alone.
        viewModel.getState().observe(this, authEvent -> {
            if (authEvent.status == CashOutViewModel.CashOutEvent.CASHOUT_SUCCESS) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Copies back the account the view model settled on before the order is serialized
                // into the confirmation fragment.
                giftCardOrder.sellOrder = viewModel.getSelectedAccount();

                // The confirmation fragment is added after AppUtils.goHome and receives the order
                // under the key "giftCardOrder".
                AppUtils.goHome(this);
                Fragment fragment = new GiftCardOrderSentFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("giftCardOrder", giftCardOrder);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // adds the fragment without a container view, tagged "Sent"
                transaction.add(fragment, "Sent");
                // commitAllowingStateLoss keeps a commit made after the state was saved from
                // throwing, at the cost that the fragment may be dropped when the state is
                // restored.
                transaction.commitAllowingStateLoss();

            } else if (authEvent.status == CashOutViewModel.CashOutEvent.CASHOUT_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A new spinner is shown while the order is sent, replacing any earlier one.
                progressDialog = ProgressDialog.show(this, null, "Sending order...");

            } else if (authEvent.status == CashOutViewModel.CashOutEvent.CASHOUT_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppMsg.makeText(this, authEvent.message, AppMsg.STYLE_ALERT).show();


            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_REQUEST_CODE_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String errorMessage = authEvent.message;
                AlertDialog.Builder dialog = new AlertDialog.Builder(GiftCardOrderActivity.this);
                // Try Again and Cancel are handled by separate listener classes, each given this
                // activity.
                dialog.setPositiveButton("Try Again", new GiftCardOrderDialogListener(this));
                dialog.setNegativeButton("Cancel", new GiftCardOrderDialogClickListener(this));
                // A null or blank message falls back to the generic connectivity text; any other
                // message is shown after an "Error: " prefix.
                if (errorMessage == null || errorMessage.trim().equals("")) {
                    dialog.setMessage("An error occurred while trying to send your request. Please check your internet connection");
                } else {
                    dialog.setMessage("Error: " + errorMessage);
                }
                errorDialog = dialog.create();
                errorDialog.show();

            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_REQUEST_CODE_FAILED_STALE_TFA) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A stale two-factor state shows the logout message and then logs the session out.
                String errorMsg = getString(R.string.security_logout);
                showMessageDialog(errorMsg);
                AppSession.getInstance().logout(GiftCardOrderActivity.this);

            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_FAILED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showMessageDialog(authEvent.message);


            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_AUTH_REQUIRED) {
                // The three factor-required statuses differ only in the type string passed to
                // showTwoFactorDialog.
                showTwoFactorDialog("app_auth");

            }else if(authEvent.status == CashOutViewModel.CashOutEvent.TFA_EMAIL_REQUIRED) {
                showTwoFactorDialog("email");
            } else if(authEvent.status == CashOutViewModel.CashOutEvent.TFA_SMS_REQUIRED) {
                showTwoFactorDialog("sms");
            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_MFA_REQUIRED) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // MFA events carry the contract id, factor type and prompt message in extras; the
                // contract id is captured by the submit lambda.
                String contractId = authEvent.extras.get("contract_id");
                String type = authEvent.extras.get("tfa_type");
                String message = authEvent.extras.get("message");

                // Unlike showTwoFactorDialog, this branch dismisses the old prompt only if it is
                // visible.
                if (twoFactorBaseDialog != null && twoFactorBaseDialog.isVisible())
                    twoFactorBaseDialog.dismiss();
                twoFactorBaseDialog = TwoFactorDialogFragment.createWithMessage(type, message);
                // In MFA mode the result listener skips verification instead of requesting a new
                // code.
                twoFactorBaseDialog.setResultListener(accessCode -> viewModel.skipVerification());
                twoFactorBaseDialog.setSubmitListener(otp -> viewModel.completeAuth(contractId, otp));
                twoFactorBaseDialog.show(getSupportFragmentManager(), "dialog-mfa");
            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_MFA_CODE_RESENT) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String contractId = authEvent.extras.get("contract_id");
                String type = authEvent.extras.get("tfa_type");
                String message = authEvent.extras.get("message");
                // On a resend the open prompt stays up and only its submit target changes to the
                // new contract id.
                resendMfaCode(contractId);
            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_LOADING) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(GiftCardOrderActivity.this, null, "Loading...");

            } else if (authEvent.status == CashOutViewModel.CashOutEvent.TFA_SUCCESS) {
                // Once the two-factor check passes, the order is resubmitted with the same
                // completeAuth(null, null) call the slide listener uses for the first attempt.
                viewModel.completeAuth(null, null);
            }

        });

    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift_card_order);
        // screen view tracking
        com.segment.analytics.Analytics.with(this).screen(null, "GiftCardOrderActivity", null, null);

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Spannable text = new SpannableString("Gift Cards");
        text.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(text);

        giftCardText = (TextView) findViewById(R.id.giftCardText);
        denominationText = (TextView) findViewById(R.id.denominationText);
        quantityText = (EditText) findViewById(R.id.quantityText);
        amountText = (TextView) findViewById(R.id.amountText);
        sendToSelfCheck = (CheckBox) findViewById(R.id.sendToSelfCheck);
        nameText = (EditText) findViewById(R.id.nameText);
        emailText = (EditText) findViewById(R.id.emailText);
        phoneText = (EditText) findViewById(R.id.phoneText);
        messageText = (EditText) findViewById(R.id.messageText);
        slideToPay = (SlideToUnlock) findViewById(R.id.slideToPay);

        giftCard = (GiftCardMerchant) getIntent().getSerializableExtra("giftCard");
        denomination = (Denomination) getIntent().getSerializableExtra("denomination");

        giftCardOrder = new GiftCardOrder(this, denomination);

        paymentMethod = "PBTC";
        balanceText = (TextView) findViewById(R.id.balanceText);


        // compareTo treats 0 and 0.00 alike, so any zero balance shows "₱ 0". Other balances are
        // cut, not rounded, to two places, and the optional pattern digits drop trailing zeros, so
        // 1234.567 shows "1,234.56" and 12.50 shows "12.5".
        BigDecimal balance = AppSession.getInstance().getPbtcWallet().getBalance(this);
        if(balance.compareTo(BigDecimal.ZERO) == 0){
            balanceText.setText("Balance: ₱ 0");
        }else{
            balance = AppSession.getInstance().getPbtcWallet().getBalance(this).stripTrailingZeros();
            String stringBalance = new DecimalFormat("#,###,###.##").format(balance.setScale(2, RoundingMode.DOWN));
            balanceText.setText("Balance: ₱ " + stringBalance);
        }



        giftCardText.setText(giftCard.sortName + " eGift Card");
        String value = denomination.name;
        // The peso sign is added only when the name has text, so an empty name stays empty.
        if(AppUtils.isNotEmpty(value)){
            value = "₱" + value;
        }
        denominationText.setText(value);
        // Always two decimals: 500 shows as "500.00" and 1500 as "1,500.00". Values under 1 keep a
        // leading zero, so 0.5 shows as "0.50".
        amountFormat = new DecimalFormat("#,###,##0.00");
        amountText.setText("₱ " + amountFormat.format(denomination.value));

        quantityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher reads the field itself rather than the Editable passed in; both hold
                // the same text.
                String quantity = quantityText.getText().toString();
                // Only an empty field or exactly "0" short-circuits. Other zero forms such as "00"
                // reach the multiply and format as "0.00".
                if (quantity.equals("") || quantity.equals("0")) {
                    amountText.setText("₱ " + "0");
                    return;
                }
                // Total is value × quantity. For example, 250 × 3 = 750 shows as "₱ 750.00";
                // stripping trailing zeros does not change the output because the format forces
                // two decimals.
                BigDecimal totalAmount = denomination.value.multiply(new BigDecimal(quantityText.getText().toString()));
                totalAmount = totalAmount.stripTrailingZeros();
                amountText.setText("₱ " + amountFormat.format(totalAmount));
            }
        });

        slideToPay.setOnUnlockListener(new SlideToUnlock.OnUnlockListener() {
            @Override
            public void onUnlock() {

                slideToPay.reset();

                // Empty and all-zero quantities such as "0" or "000" are rejected. The checks run
                // in order, so only the first missing input is reported.
                if (quantityText.getText().toString().trim().equals("") || quantityText.getText().toString().trim().matches("0+")) {
                    AppMsg.makeText(GiftCardOrderActivity.this, "Please enter the quantity", AppMsg.STYLE_ALERT).show();
                    return;
                }
                if (nameText.getText().toString().trim().equals("")) {
                    AppMsg.makeText(GiftCardOrderActivity.this, "Please enter the recipient name", AppMsg.STYLE_ALERT).show();
                    return;
                }
                // The recipient needs at least one contact: an email or a phone number is enough.
                if (emailText.getText().toString().trim().equals("")
                        && phoneText.getText().toString().trim().equals("")) {
                    AppMsg.makeText(GiftCardOrderActivity.this, "Please enter either a phone number or an email address", AppMsg.STYLE_ALERT).show();
                    return;
                }

                // Fields are copied as typed, without trimming. getText().toString() never returns
                // null, so the null checks below always add the email, mobile and message fields,
                // even when they are empty.
                giftCardOrder.quantity = Integer.parseInt(quantityText.getText().toString());
                giftCardOrder.recipientEmail = emailText.getText().toString();
                giftCardOrder.recipientMobile = phoneText.getText().toString();
                giftCardOrder.recipientName = nameText.getText().toString();
                giftCardOrder.message = messageText.getText().toString();


                // The sell order created with the GiftCardOrder is filled in place: PHP currency,
                // with the amount taken from the merchant value as a plain string without an
                // exponent.
                Order sellOrder = giftCardOrder.sellOrder;
                sellOrder.currency = "PHP";
                sellOrder.currencyAmount = giftCardOrder.merchant.value.toPlainString();

                //populate outlet data
                Outlet outlet = new Outlet();
                // The outlet is identified as "giftaway", and every field is stored under its own
                // name, so a repeated name would overwrite the earlier value; each put is skipped
                // if fields is null.
                outlet.id = "giftaway";

                OutletField outletItemId = OutletField.createRequired("item_id", giftCardOrder.merchant.denominationId);
                if (outlet.fields != null) {
                    outlet.fields.put(outletItemId.name, outletItemId);
                }

                // Quantity goes into the field as a decimal string, for example 3 becomes "3".
                OutletField outletItemQty = OutletField.createRequired("item_quantity", giftCardOrder.quantity + "");
                if (outlet.fields != null) {
                    outlet.fields.put(outletItemQty.name, outletItemQty);
                }

                OutletField outletItemRecipient = OutletField.createRequired("recipient_full_name", giftCardOrder.recipientName);
                if (outlet.fields != null) {
                    outlet.fields.put(outletItemRecipient.name, outletItemRecipient);
                }

                OutletField outletItemMerchantId = OutletField.createRequired("merchant_id", giftCardOrder.merchant.merchantId);
                if (outlet.fields != null) {
                    outlet.fields.put(outletItemMerchantId.name, outletItemMerchantId);
                }

                if(giftCardOrder.recipientEmail != null){
                    outletItemRecipient = OutletField.createRequired("recipient_email", giftCardOrder.recipientEmail);
                    if (outlet.fields != null) {
                        outlet.fields.put(outletItemRecipient.name, outletItemRecipient);
                    }
                }
                if(giftCardOrder.recipientMobile != null){
                    OutletField outletItemMobile = OutletField.createRequired("recipient_mobile", giftCardOrder.recipientMobile);
                    if (outlet.fields != null) {
                        outlet.fields.put(outletItemMobile.name, outletItemMobile);
                    }
                }
                if(giftCardOrder.message != null){
                    OutletField outletItemMessage = OutletField.createRequired("message", giftCardOrder.message);
                    if (outlet.fields != null) {
                        outlet.fields.put(outletItemMessage.name, outletItemMessage);
                    }
                }

                sellOrder.outlet = outlet;

                // The order and payment method are handed over first, then completeAuth(null,
                // null) starts the submit; loading, two-factor, failure and success all come back
                // through the state observer.
                viewModel.selectAccount(giftCardOrder.sellOrder, paymentMethod);
                viewModel.completeAuth(null, null);
            }
        });

        sendToSelfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking fills the fields from the session and locks them; unchecking clears and
                // unlocks them, so anything typed before checking is lost.
                if (isChecked) {
                    emailText.setText(AppSession.getInstance().getEmail());
                    phoneText.setText(AppSession.getInstance().getPhone(GiftCardOrderActivity.this));
                    final String firstName = AppSession.getInstance().getFirstName(GiftCardOrderActivity.this);
                    final String lastName = AppSession.getInstance().getLastName(GiftCardOrderActivity.this);
                    nameText.setText(firstName + " " + lastName);
                    nameText.setEnabled(false);
                    phoneText.setEnabled(false);
                    emailText.setEnabled(false);
                } else {
                    emailText.setText("");
                    phoneText.setText("");
                    nameText.setText("");
                    nameText.setEnabled(true);
                    phoneText.setEnabled(true);
                    emailText.setEnabled(true);
                }
            }
        });

        ImageView denominationImage = (ImageView) findViewById(R.id.denominationImage);

        TextView denominationNameText = (TextView) findViewById(R.id.denomNameText);
        TextView denominationDescriptionText = (TextView) findViewById(R.id.denomDescriptionText);
        String denomName = denomination.name;
        if(AppUtils.isNotEmpty(denomName)){
            denomName = "₱" + denomName;
        }
        denominationNameText.setText(denomName);
        denominationDescriptionText.setText(denomination.shortDescription);

        // load the denomination logo with a gift icon placeholder
        WalletUtils.getSessionComponent(denominationImage.getContext()).load(denomination.logoUrl).placeholder(R.drawable.icon_gift_bw).into(denominationImage);

        TextView locationText = (TextView) findViewById(R.id.locationText);
        // The location line is always hidden on this screen.
        locationText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        this.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    public final void showMessageDialog(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GiftCardOrderActivity.this, R.style.CoinsAlertDialogSameStyling);
        // OK dismisses errorDialog, which is this dialog unless a later one has replaced it.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> errorDialog.dismiss());
        builder.setMessage(errorMsg);

        errorDialog = builder.create();
        errorDialog.show();
    }
}
