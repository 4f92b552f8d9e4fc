/*
 * Builds a wallet card for the PHP balance. The constructor inflates the layout, gives the amount
 * and symbol a light font, and wires four buttons that open other screens after a short delay,
 * passing the session pin. refresh reads the balance and the pending balance from the session's
 * Pbtc wallet and formats them into the amount and pending views. It also reveals the button
 * panel, which stays invisible until the first refresh. The session singleton is stored once for
 * refresh, while the click handlers look it up again when they fire.
 */
package com.braletix.coinsapp.cards;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.coinsapp.views.ConvertActivity;
import com.braletix.coinsapp.views.RequestMoneyActivity;
import com.braletix.coinsapp.views.WalletHistoryActivity;
import com.braletix.coinsapp.views.WalletSendActivity;
import com.braletix.coinsapp.views.viewtools.ExpandableTextView;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.segment.analytics.Analytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Wallet balance
 */
public class PHPWalletCard implements Card, Serializable {

    private View rootView;

    private AppSession walletProvider;

    private TextView symbolText;
    private ExpandableTextView amountText;
    private TextView conversionText;
    private View convertButton;
    private View sendButton;
    private View historyButton;
    private View receiveButton;
    private View buttonPanel;
    private FragmentActivity activity;
    private TextView pendingText;

    public PHPWalletCard(final FragmentActivity activity) {
        super();
        this.activity = activity;

        // Inflated with no parent, so the view stays detached until the owner adds whatever
        // getView returns to a container.
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.card_wallet_account3, null);

        walletProvider = AppSession.getInstance();

        amountText = ((ExpandableTextView) rootView.findViewById(R.id.currencyAmount));
        conversionText = ((TextView) rootView.findViewById(R.id.currencyConversion));
        symbolText = ((TextView) rootView.findViewById(R.id.currencySymbol));
        symbolText.setText("PHP");
        // The conversion line is hidden here, and nothing in this class shows it again.
        conversionText.setVisibility(View.INVISIBLE);

        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        amountText.setTypeface(tf);
        symbolText.setTypeface(tf);

        buttonPanel = rootView.findViewById(R.id.walletButtonPanel);
        // The buttons stay hidden until refresh has filled in a balance.
        buttonPanel.setVisibility(View.INVISIBLE);

        convertButton = rootView.findViewById(R.id.convertButton);
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Handler binds to the looper of the thread that handles the click, the UI
                // thread, and starts the screen 100 ms after the tap instead of inside the click
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent i = new Intent(activity, ConvertActivity.class);

                        // The pin is read when the delayed task runs, not when the card was built,
                        // so it reflects the session at click time.
                        i.putExtra("pin", AppSession.getInstance().pin);

                        i.putExtra("SOURCE_CURRENCY", "PHP");
                        // Conversion opens with PHP as the source currency and ETH as the target.
                        i.putExtra("TARGET_CURRENCY", "ETH");

                        activity.startActivityForResult(i, 0);
                    }
                }, 100L);
            }
        });

        sendButton = rootView.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(activity).track("Home Click Send", null);
                        Intent i = new Intent(activity, WalletSendActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        // Send, history and receive all pass the currency code PBTC, the same
                        // wallet that refresh reads through getPbtcWallet, while the symbol text
                        // reads PHP.
                        i.putExtra("currency", "PBTC");
                        // Every button on this card launches with request code 0, so a result
                        // handler cannot tell these launches apart by code.
                        activity.startActivityForResult(i, 0);                    }
                }, 100L);
            }
        });

        historyButton = rootView.findViewById(R.id.historyButton);
        RippleUtils.setRipple(historyButton,activity.getResources().getColor(R.color.ripple));
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(activity).track("Home Click History", null);
                        Intent i = new Intent(activity, WalletHistoryActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra("currency","PBTC");
                        activity.startActivityForResult(i, 0);

                    }
                }, 100L);
            }
        });

        receiveButton = rootView.findViewById(R.id.receiveButton);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(activity).track("Home Click Receive", null);
                        Intent i = new Intent(activity, RequestMoneyActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra("currency","PBTC");
                        activity.startActivityForResult(i, 0);
                    }
                }, 100L);


            }
        });

        RippleUtils.setRipple(convertButton,activity.getResources().getColor(R.color.ripple));
        RippleUtils.setRipple(sendButton,activity.getResources().getColor(R.color.ripple));
        RippleUtils.setRipple(receiveButton,activity.getResources().getColor(R.color.ripple));

        Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        pendingText = (TextView) rootView.findViewById(R.id.pendingText);
        pendingText.setTypeface(tf2);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void refresh() {

        buttonPanel.setVisibility(View.VISIBLE);

        // set PHP balance
        BigDecimal amountBigDecimal = walletProvider.getPbtcWallet().getBalance(activity);
        // compareTo ignores scale, so 0, 0.0 and 0.00 all match. Zero is set directly.
        if(amountBigDecimal.compareTo(BigDecimal.ZERO) == 0){
            amountText.setOriginalText("0.00");
        }else{
            // Truncates before grouping rather than rounding, so 1234567.899 becomes 1234567.89
            // and displays as 1,234,567.89, and 0.5 displays as 0.50.
            String amount = new DecimalFormat("#,###,##0.00").format(amountBigDecimal.setScale(2, RoundingMode.DOWN));
            amountText.setOriginalText(amount);
        }

        // show pending balance
        BigDecimal pending = walletProvider.getPbtcWallet().pendingBalance.stripTrailingZeros();

        // Trailing zeros were stripped above so that only significant digits print: 1.2500 shows
        // as 1.25. toPlainString keeps 100, which strips to 1E+2, from showing in exponent form. A
        // zero pending amount hides the line.
        if( pending.compareTo(BigDecimal.ZERO) == 0){
            pendingText.setVisibility(View.INVISIBLE);

        }else{
            pendingText.setVisibility(View.VISIBLE);
            String pendingString =pending.toPlainString();
            // The label is built as HTML so the prefix renders grey and the amount bold.
            pendingText.setText(Html.fromHtml("<font color='#888888'>" + "receiving" + ": PHP</font> <b>" + pendingString + "</b>"));
        }

    }
}
