/*
 * Inflates the identity-verification prompt and keeps references to its icon, title, description
 * and button. It starts GONE with stage 0. getView is its only override, so refresh, resume and
 * pause are the WalletCard defaults, which do nothing.
 */
package app.wallet.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

public class KycPromptCard implements WalletCard {
    public View view;
    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView;
    public Button actionButton;

    public Context context;

    public String titleText;
    public String subtitleText;

    public int stage;

    public KycPromptCard(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so whoever holds the card must add getView() to a container.
        view = inflater.inflate(R.layout.card_kyc_prompt, null);
        iconView = view.findViewById(com.appsflyer.R.id.icon);
        titleView = view.findViewById(com.appsflyer.R.id.title);
        descriptionView = view.findViewById(R.id.description);
        actionButton = view.findViewById(R.id.button);

        stage = 0;

        // GONE takes no layout space until something makes the view visible.
        view.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return view;
    }
}
