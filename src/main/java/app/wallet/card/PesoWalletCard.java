/*
 * Builds and drives the card view for the peso wallet. The constructor inflates the layout, caches
 * its views, wires each button to a listener that calls back into this card, and sets the starting
 * compact and visibility state. refresh must run afterwards to reveal the button panel and fill in
 * the amounts. Each balance string is written to two text views, a fixed-size one and an
 * auto-sizing one, and setAmountCompact decides which of them shows. Send and receive open their
 * screens for a result, passing the session PIN and the "PBTC" currency code.
 */
package app.wallet.card;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import androidx.fragment.app.FragmentActivity;

import com.braletix.coinsapp.views.RequestMoneyActivity;
import com.braletix.coinsapp.views.WalletSendActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PesoWalletCard
        implements WalletActions, Serializable
{
    /**
     * Current balance visibility; true shows the amount container. PesoBalanceToggleListener reads
     * it to work out the next state.
     */
    public boolean balanceVisible = true;
    public FragmentActivity activity;
    public TextView btcSymbol;
    public AppCompatTextView currencyAmount;
    public AppCompatTextView currencyAmountAutoResize;
    public TextView currencyConversion;
    public View historyButton;
    public View convertButton;
    public View receiveButton;
    public View sendButton;
    public AppSession user;
    public TextView pendingText;
    public View view;
    public View addFundsButton;
    public TextView currencySymbol;
    public FrameLayout amountContainer;
    public View walletButtonPanel;
    public BalanceChangeListener balanceListener;
    /**
     * True while the auto-sizing amount view is shown in place of the fixed-size one.
     */
    public boolean amountCompact = false;


    public PesoWalletCard(FragmentActivity activity, BalanceChangeListener balanceListener)
    {
        this.activity = activity;

        // Inflated with no parent; getView hands this view to the code that places the card.
        this.view = LayoutInflater.from(this.activity).inflate(R.layout.card_wallet_account3, null);

        this.user = AppSession.getInstance();
        this.amountContainer = ((FrameLayout)this.view.findViewById(R.id.amountContainer));
        this.btcSymbol = ((TextView)this.view.findViewById(R.id.btcSymbol));
        this.btcSymbol.setVisibility(View.GONE);
        this.currencyAmount = ((AppCompatTextView)this.view.findViewById(R.id.currencyAmount));
        this.currencyAmountAutoResize = ((AppCompatTextView)this.view.findViewById(R.id.currencyAmountAutoResize));
        this.currencyConversion = ((TextView)this.view.findViewById(R.id.currencyConversion));

        this.currencySymbol = ((TextView)this.view.findViewById(R.id.currencySymbol));

        TextView poweredBy = ((TextView)this.view.findViewById(R.id.poweredBy));

        String isoCode = "Peso";
        currencySymbol.setText(isoCode);
        // The powered-by label, the conversion line and the button panel all start invisible; of
        // these, refresh later reveals only the button panel.
        poweredBy.setVisibility(View.INVISIBLE);
        currencyConversion.setVisibility(View.INVISIBLE);

        walletButtonPanel = this.view.findViewById(R.id.walletButtonPanel);
        walletButtonPanel.setVisibility(View.INVISIBLE);
        // Uniform auto-sizing lets this view scale its text to fit its bounds, which is what the
        // compact display shows.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.currencyAmountAutoResize, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        this.convertButton = this.view.findViewById(R.id.convertButton);
        this.convertButton.setOnClickListener(new ConvertClickListener(this));
        this.convertButton.setVisibility(View.VISIBLE);
        this.sendButton = this.view.findViewById(R.id.sendButton);
        this.sendButton.setOnClickListener(new SendClickListener(this));
        this.historyButton = this.view.findViewById(R.id.historyButton);
        // The ripple color is looked up but not passed on.
        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(this.historyButton);
        this.historyButton.setOnClickListener(new HistoryClickListener(this));
        this.receiveButton = this.view.findViewById(R.id.receiveButton);
        this.receiveButton.setOnClickListener(new ReceiveClickListener(this));
        this.addFundsButton = this.view.findViewById(R.id.addFundsButton);
        this.addFundsButton.setOnClickListener(new AddFundsClickListener(this));
        this.addFundsButton.setVisibility(View.VISIBLE);
        poweredBy.setOnClickListener(new PesoPoweredByClickListener(this));

        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(this.convertButton);
        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(this.sendButton);
        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(this.receiveButton);
        activity.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(this.addFundsButton);
        this.pendingText = ((TextView)this.view.findViewById(R.id.pendingText));
        // Tapping the currency label toggles balance visibility, and tapping the amount area
        // toggles the compact display.
        this.currencySymbol.setOnClickListener(new PesoBalanceToggleListener(this));
        this.amountContainer.setOnClickListener(new AmountCompactListener(this));
        // The views are not yet measured here, so getMeasuredWidth in setAmountCompact reads 0.
        // Passing false skips the early return anyway and shows the fixed-size view.
        setAmountCompact(false);
        // Applies the default true state so the icon and container match the field from the start.
        // This runs before balanceListener is assigned, which is harmless because setBalanceHidden
        // does not use it.
        setBalanceHidden(this.balanceVisible);
        this.balanceListener = balanceListener;
    }

    /**
     * The argument is stored as balanceVisible. True sets the show icon and makes the amount
     * container visible. False sets the hide icon and makes it INVISIBLE, which keeps the
     * container's space in the layout.
     */
    @Override
    public void setBalanceHidden(boolean visible)
    {
        this.balanceVisible = visible;
        int icon = visible ? R.drawable.ic_wallet_show : R.drawable.ic_wallet_hide;
        this.currencySymbol.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        this.amountContainer.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The switch to compact is skipped when the fixed-size text, ellipsized to that view's
     * measured width, still equals the auto-size text, meaning it fits untruncated. For example,
     * "1,234.56" fitting its width comes back unchanged, so the card stays non-compact. A switch
     * back to non-compact always applies.
     */
    public void setAmountCompact(boolean compact)
    {
        CharSequence ellipsized = TextUtils.ellipsize(currencyAmount.getText(), currencyAmount.getPaint(), currencyAmount.getMeasuredWidth(), TextUtils.TruncateAt.END);
        if ((compact) && (ellipsized.toString().equals(this.currencyAmountAutoResize.getText().toString())))
        {
            return;
        }
        this.amountCompact = compact;
        this.currencyAmount.setVisibility(compact ? View.GONE : View.VISIBLE);
        this.currencyAmountAutoResize.setVisibility(compact ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the request-money screen with request code 0. Send and add-funds use the same code,
     * so a result handler cannot tell the three apart by code alone.
     */
    @Override
    public void openReceive()
    {
        Intent intent = new Intent(this.activity, RequestMoneyActivity.class);

        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("currency", "PBTC");
        this.activity.startActivityForResult(intent, 0);
    }

    @Override
    public void openSend()
    {
        Intent intent = new Intent(this.activity, WalletSendActivity.class);

        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("currency", "PBTC");
        this.activity.startActivityForResult(intent, 0);
    }

    @Override
    public View getView()
    {
        return this.view;
    }


    /**
     * Reads the balance and the pending balance afresh from the session on each call. The first
     * call also reveals the button panel that the constructor hid.
     */
    @Override
    public void refresh()
    {
        this.walletButtonPanel.setVisibility(View.VISIBLE);

        BigDecimal balance = this.user.getPbtcWallet().getBalance(this.activity);

        // compareTo is used rather than equals, so 0 at any scale counts as zero. Zero is written
        // out directly as "0.00".
        if (balance.compareTo(BigDecimal.ZERO) == 0)
        {
            this.currencyAmount.setText("0.00");
            this.currencyAmountAutoResize.setText("0.00");
        }
        else
        {
            // Groups digits by three and always shows two decimals.
            DecimalFormat formatter = new DecimalFormat("#,###,##0.00");

            // RoundingMode.DOWN truncates instead of rounding, so 1234.567 becomes 1234.56 and
            // displays as "1,234.56", never "1,234.57".
            String formatedAmount = formatter.format(balance.setScale(2, RoundingMode.DOWN));
            this.currencyAmount.setText(formatedAmount);
            this.currencyAmountAutoResize.setText(formatedAmount);
        }

        // The pending amount bypasses the two-decimal formatter and is shown at its own precision.
        BigDecimal pendingBalance = this.user.getPbtcWallet().pendingBalance;

        if (pendingBalance.compareTo(BigDecimal.ZERO) == 0)
        {
            // INVISIBLE keeps the line's space, so the layout does not shift when pending funds
            // appear.
            this.pendingText.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.pendingText.setVisibility(View.VISIBLE);
            // stripTrailingZeros drops the padding and toPlainString avoids exponent form. For
            // example, 150.500 shows as 150.5, and 100.00 shows as 100 instead of 1E+2.
            String bigAmount = pendingBalance.stripTrailingZeros().toPlainString();
            // Html.fromHtml turns the markup into styled text, with a grey label followed by the
            // amount in bold.
            this.pendingText.setText(Html.fromHtml("<font color='#888888'>receiving: PHP</font> <b>" + bigAmount + "</b>"));
        }
    }
}
