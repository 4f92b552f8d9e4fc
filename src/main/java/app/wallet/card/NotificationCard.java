/*
 * Wallet card that shows one text message. The caller sets the message field, and refresh() shows
 * or hides the card based on it. The card is inflated without a parent and starts GONE. Ripples
 * are applied to both the outer view and the inner card, and the message uses a Roboto Light
 * typeface.
 */
package app.wallet.card;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.config.AppUtils;

public class NotificationCard implements WalletCard {
    public View view;
    public View cardView;
    public TextView messageView;

    public String message;

    public NotificationCard(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.card_notification, null);
        cardView = view.findViewById(R.id.notifCard);

        context.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(cardView);

        // The font is loaded from the app's assets each time a card is constructed.
        Typeface robotoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        messageView = (TextView) view.findViewById(R.id.notificationMessage);
        messageView.setTypeface(robotoFont);
        view.setVisibility(View.GONE);
        context.getResources().getColor(R.color.pressed);
        AppUtils.applyRipple(view);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void refresh() {
        // Only null hides the card; an empty string still shows it, with blank text.
        if (message == null) {
            view.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            view.setVisibility(View.VISIBLE);
        }
    }
}
