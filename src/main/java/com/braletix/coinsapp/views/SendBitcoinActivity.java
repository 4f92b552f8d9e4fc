/*
 * Collects a destination and a positive amount, decides whether the destination is another user
 * (internal) or an external address, asks the user to confirm, and then sends from the chosen
 * wallet on a background task. onCreate prefills the form from intent extras or a bitcoin-style
 * link, and it loads the wallets when the session has none for the currency. The send button runs
 * reloadViewModel, which validates the form and builds the lookup answer locally before passing it
 * to handleAddressCheck. That sets destination and pendingAction and opens the confirmation
 * dialog. The fields currency, destination, pendingAction and dialog are shared by the dialogs,
 * the listeners and both tasks.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.Transfer;
import com.braletix.coinsapp.core.wallet.data.network.response.WalletAddressResponse;
import com.messagebar.widget.MessageBar;

import java.math.BigDecimal;
import java.util.List;

import app.account.RecipientProfile;
import app.account.Wallet;
import app.config.AppUtils;
import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import app.ui.handlers.CloseDialogClickListener;
import app.ui.handlers.CurrencyChoiceListener;
import app.ui.handlers.SendBitcoinCancelListener;
import app.ui.handlers.SendBitcoinConfirmListener;
import app.ui.handlers.SendConfirmListener;
import app.ui.handlers.SendExitListener;
import app.wallet.account.WalletUpdater;

/**
 * Sends bitcoin (BTC) or peso bitcoin (PBTC) to an address or to another user. Extras: "currency",
 * "address" (destination), "hashed" (a scanned payment code, with "isJwt"/"isEmv"), "btcAmount" (BTC)
 * or "phpAmount" (PHP), and "pin". An e-mail address, phone number or scanned payment code is sent
 * as an internal transfer (pendingAction 2), anything else as a crypto transfer to that address
 * (pendingAction 1), after the user confirms.
 */
public class SendBitcoinActivity extends BaseActivity {

    /**
     * These are the two values pendingAction takes once a confirmation is shown.
     */
    public static final int ACTION_CRYPTO_TRANSFER = 1;
    public static final int ACTION_INTERNAL_TRANSFER = 2;

    /**
     * This field is replaced only by a non-null "currency" extra. It is the key for
     * AppSession.getWallet, and "PBTC" shows as "PHP" and enables the phpAmount prefill.
     */
    public String currency = "BTC";
    public String pin;
    public boolean isJwt;
    public boolean isEmv;
    /**
     * This holds the scanned payment code. It is the fallback for the address field, and while the
     * field still equals it (with isJwt or isEmv set) the destination counts as internal.
     */
    public String hashed;
    /**
     * This is the trimmed address-field text set by reloadViewModel, possibly replaced by the
     * response's address. The confirmation, TransferTask and the success message all read it.
     */
    public String destination;
    public int pendingAction;

    /**
     * Each new confirmation, failure or success dialog overwrites this reference.
     */
    public AlertDialog dialog;
    public ProgressDialog progressDialog;
    public RecipientProfile recipientProfile;
    /**
     * This is the last response given to handleAddressCheck, which is null when that call reports
     * a failure.
     */
    public WalletAddressResponse addressResponse;

    public EditText addressInput;
    public EditText amountInput;
    public EditText messageInput;
    public TextView currencyText;
    public TextView balanceText;
    public Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_bitcoin);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        addressInput = (EditText) findViewById(R.id.addressText);
        amountInput = (EditText) findViewById(R.id.amountText);
        messageInput = (EditText) findViewById(R.id.messageText);
        currencyText = (TextView) findViewById(R.id.currencyText);
        balanceText = (TextView) findViewById(R.id.balanceText);
        sendButton = (Button) findViewById(R.id.sendButton);

        if (getIntent() != null) {
            if (getIntent().getStringExtra("currency") != null) {
                currency = getIntent().getStringExtra("currency");
            }
            pin = getIntent().getStringExtra("pin");
            isJwt = getIntent().getBooleanExtra("isJwt", false);
            isEmv = getIntent().getBooleanExtra("isEmv", false);
            hashed = getIntent().getStringExtra("hashed");
            String address = getIntent().getStringExtra("address");
            // The precedence is an explicit address extra, then the scanned code, then the link
            // data, because the link is read only while address is still null.
            if (address == null && !TextUtils.isEmpty(hashed)) {
                address = hashed;
            }
            // The BTC amount prefill can later be overridden by the link's amount or by phpAmount.
            String amount = getIntent().getStringExtra("btcAmount");
            if (address == null && getIntent().getData() != null) {
                // a bitcoin:<address>?amount= link (an opaque URI), read as a scanned bitcoin: code is read
                String link = getIntent().getDataString();
                address = link.split("\\?")[0].split(":")[1].replace("/", "");
                // Only the first "amount" value of the query is used.
                List<String> linkAmount = AppUtils.parseQuery(link).get("amount");
                if (linkAmount != null) {
                    amount = linkAmount.get(0);
                }
            }
            if (address != null) {
                addressInput.setText(address);
            }
            if (amount != null) {
                amountInput.setText(amount);
            }
            // phpAmount is applied last, so for PBTC it overrides any BTC or link amount. For BTC
            // it is ignored.
            String phpAmount = getIntent().getStringExtra("phpAmount");
            if (phpAmount != null && "PBTC".equals(currency)) {
                amountInput.setText(phpAmount);
            }
        }

        currencyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SendBitcoinActivity.this)
                        .setTitle("Send from")
                        .setItems(new String[]{"PHP wallet (PBTC)", "Bitcoin wallet (BTC)"}, new CurrencyChoiceListener(SendBitcoinActivity.this))
                        .show();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap goes through validation and the confirmation dialog first and never starts
                // a transfer directly.
                reloadViewModel(SendBitcoinActivity.this);
            }
        });

        // The balance shows at once from the session. If the wallet is missing, it stays blank
        // until WalletLoadTask finishes and calls setupLayout again.
        setupLayout(this);
        if (AppSession.getInstance().getWallet(currency) == null) {
            // opened from a link before any screen loaded the wallets (a cold start): load them as VirtualCardTopUpActivity does
            new WalletLoadTask().execute();
        }
    }

    /**
     * Shows the chosen wallet and its balance.
     */
    public static void setupLayout(SendBitcoinActivity activity) {
        // The label is also reused by the balance, the confirmation and the success texts. With
        // PBTC and a balance of 1500.00, stripTrailingZeros gives "Balance: 1500 PHP", and
        // 0.50000000 BTC shows as "0.5 BTC".
        activity.currencyText.setText("PBTC".equals(activity.currency) ? "PHP" : activity.currency);
        Wallet wallet = AppSession.getInstance().getWallet(activity.currency);
        // A null wallet or a null balance blanks the line instead of showing a stale value.
        if (wallet != null && wallet.getBalance(activity) != null) {
            activity.balanceText.setText("Balance: " + wallet.getBalance(activity).stripTrailingZeros().toPlainString()
                    + " " + activity.currencyText.getText());
        } else {
            activity.balanceText.setText("");
        }
    }

    /**
     * Checks the form and the destination again, which leads to the confirmation (also the retry
     * after a network error).
     */
    public static void reloadViewModel(SendBitcoinActivity activity) {
        // The amount is checked before the address, so when both are wrong only the amount error
        // shows.
        if (activity.readAmount() == null) {
            activity.amountInput.setError("Please enter a valid amount");
            return;
        }
        activity.destination = activity.addressInput.getText().toString().trim();
        if (activity.destination.isEmpty()) {
            activity.addressInput.setError("Please enter an address");
            return;
        }
        boolean internal = Patterns.EMAIL_ADDRESS.matcher(activity.destination).matches()
                || Patterns.PHONE.matcher(activity.destination).matches()
                || ((activity.isJwt || activity.isEmv) && activity.destination.equals(activity.hashed));
        // No network lookup happens here, so this path only ever passes 1 or -1 to
        // handleAddressCheck.
        WalletAddressResponse response = new WalletAddressResponse();
        response.setAddress(activity.destination);
        response.setInternal(internal);
        activity.handleAddressCheck(internal ? 1 : -1, response);
    }

    /**
     * This returns null for empty, non-numeric, zero or negative text, so "0.00" (signum 0) is
     * rejected. The field is read again by each caller: validation, the confirmation, TransferTask
     * and the success message.
     */
    public BigDecimal readAmount() {
        try {
            BigDecimal amount = new BigDecimal(amountInput.getText().toString().trim());
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * code: 1 an internal destination (a user), -1 an external address, -2 a network failure,
     * 0 an address that cannot be used. response is null unless the lookup answered.
     */
    public void handleAddressCheck(int code, WalletAddressResponse response) {
        // The response is stored even on failure, in which case it is null.
        addressResponse = response;
        if (code == 1 || code == -1) {
            // destination is replaced only by a non-empty address from the response; otherwise the
            // typed text stays.
            if (response != null && !TextUtils.isEmpty(response.getAddress())) {
                destination = response.getAddress();
            }
            pendingAction = code == 1 ? ACTION_INTERNAL_TRANSFER : ACTION_CRYPTO_TRANSFER;
            showConfirmation();
        } else {
            showFailure(code);
        }
    }

    /**
     * For a recipient looked up from a payment code: 1 and -1 go on to the confirmation as an
     * internal transfer, -2 and 0 are failures.
     */
    public void handleAddressResult(int code) {
        // Unlike handleAddressCheck, both 1 and -1 lead to an internal transfer here.
        if (code == 1 || code == -1) {
            pendingAction = ACTION_INTERNAL_TRANSFER;
            showConfirmation();
        } else {
            showFailure(code);
        }
    }

    /**
     * A scanned recipient: same outcomes as handleAddressResult.
     */
    public void handleScanResult(int code) {
        handleAddressResult(code);
    }

    public void showConfirmation() {
        BigDecimal amount = readAmount();
        // This returns quietly when the amount or destination is no longer valid or the activity
        // is closing, because showing a dialog on a finishing activity can fail.
        if (amount == null || TextUtils.isEmpty(destination) || isFinishing()) {
            return;
        }
        // Cancel has no listener, so it only dismisses the dialog and leaves the form as it was.
        dialog = new AlertDialog.Builder(this)
                .setTitle("Confirm send")
                .setMessage("Send " + amount.toPlainString() + " " + currencyText.getText() + " to " + destination + "?")
                .setPositiveButton("Send", new SendBitcoinConfirmListener(this))
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
    }

    /**
     * -2 offers a retry, anything else explains and may close the screen.
     */
    public void showFailure(int code) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Code -2 gets Retry and Cancel buttons. Every other code, including 0, gets a single OK
        // button and a message naming the currency label.
        if (code == -2) {
            builder.setMessage("Connection error. Please check your connection and try again.")
                    .setPositiveButton("Retry", new SendConfirmListener(this))
                    .setNegativeButton("Cancel", new SendBitcoinCancelListener(this));
        } else {
            builder.setMessage("This address cannot receive " + currencyText.getText() + ".")
                    .setPositiveButton("OK", new SendExitListener(this));
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The false flag means no message is attached to the transfer.
     */
    public void sendCryptoTransfer() {
        new TransferTask(false).execute();
    }

    /**
     * The true flag attaches the optional message field to the transfer.
     */
    public void submitTransfer() {
        new TransferTask(true).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the session's wallets, then shows the balance. TransferTask runs after it (AsyncTask's serial executor).
     */
    final class WalletLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * This runs WalletUpdater.update off the main thread. Its result is not used:
         * onPostExecute redraws the balance either way.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return WalletUpdater.update(SendBitcoinActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            setupLayout(SendBitcoinActivity.this);
        }
    }

    /**
     * Sends from the chosen wallet to destination; an internal transfer also carries the message.
     */
    final class TransferTask extends AsyncTask<Void, Void, Boolean> {
        final boolean internal;
        Transfer transfer;

        TransferTask(boolean internal) {
            this.internal = internal;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is stored in the shared field so that onPostExecute can dismiss
            // it.
            progressDialog = ProgressDialog.show(SendBitcoinActivity.this, null, "Sending...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The wallet is looked up at send time for the current currency. A missing wallet
            // returns false, which leads to the generic failure message because transfer stays
            // null.
            Wallet wallet = AppSession.getInstance().getWallet(currency);
            if (wallet == null) {
                return false;
            }
            // The amount is read from the field again at send time, not taken from the
            // confirmation.
            transfer = new Transfer(destination, wallet.getId(SendBitcoinActivity.this), readAmount(), currency);
            // Only internal transfers carry the message, and only when it is non-empty.
            if (internal && messageInput != null && messageInput.getText().length() > 0) {
                transfer.message = messageInput.getText().toString();
            }
            return transfer.sendTransfer(SendBitcoinActivity.this, null);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed only while it is showing and the activity is not finishing.
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isFinishing()) {
                return;
            }
            // RESULT_OK is set before the dialog appears. The dialog cannot be cancelled, so Done
            // is the only way out.
            if (success) {
                setResult(RESULT_OK);
                dialog = new AlertDialog.Builder(SendBitcoinActivity.this)
                        .setTitle("Sent")
                        .setMessage(readAmount().toPlainString() + " " + currencyText.getText() + " is on its way to " + destination + ".")
                        .setCancelable(false)
                        .setPositiveButton("Done", new CloseDialogClickListener(SendBitcoinActivity.this))
                        .create();
                dialog.show();
            } else {
                // The server's error text is used when present. Otherwise, including when no
                // wallet was found, a generic retry message is shown.
                String message = transfer != null && !TextUtils.isEmpty(transfer.errorMessage)
                        ? transfer.errorMessage : "The transfer could not be sent. Please try again.";
                MessageBar.make(SendBitcoinActivity.this, message, MessageBar.STYLE_ALERT).show();
            }
        }
    }
}
