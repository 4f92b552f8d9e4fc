package app.mobile.core.data.giftcard;

import android.content.Context;

import java.io.Serializable;

import app.account.Order;
import app.giftcard.Denomination;

/**
 * A gift card order as the order screen fills it: the chosen denomination, the recipient and the
 * cash-out account (a sell order) that pays for it. The screen fills sellOrder in place and hands it to
 * CashOutViewModel.selectAccount; after a successful payment sellOrder holds the selected account.
 */
public class GiftCardOrder implements Serializable {
    public Order sellOrder;
    public Denomination merchant;
    public int quantity;
    public String recipientName;
    public String recipientEmail;
    public String recipientMobile;
    public String message;

    public GiftCardOrder(Context context, Denomination merchant) {
        this.merchant = merchant;
        this.sellOrder = new Order();
    }
}
