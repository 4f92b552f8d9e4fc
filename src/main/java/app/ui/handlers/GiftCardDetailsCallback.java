/*
 * Fills the gift card details screen once the merchant data has loaded. After dismissing the
 * progress dialog it sets the about and write-up texts, adds one clickable row per denomination to
 * the denomination holder, and loads the merchant image. An error dismisses the dialog and shows
 * the activity's load error.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.GiftCardDetailsActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppUtils;
import app.giftcard.Denomination;
import wallet.util.WalletUtils;

public class GiftCardDetailsCallback implements ResultCallback<Boolean> {
    public final GiftCardDetailsActivity activity;

    public GiftCardDetailsCallback(GiftCardDetailsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        //dismiss progress dialog
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }

        TextView aboutMerchantText = activity.aboutMerchantText;
        aboutMerchantText.setText("About " + activity.giftCard.sortName);
        activity.writeUpText.setText(activity.giftCard.writeup);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // One row is inflated and appended to denominationHolder for each denomination, in list
        // order; an empty list adds no rows, and nothing here removes earlier rows.
        for(Denomination denomination: activity.giftCard.denominations){
            View holder = inflater.inflate(R.layout.card_gift_denomination, null);
            ImageView denominationImage = (ImageView) holder.findViewById(R.id.denominationImage);
            TextView denomNameText = (TextView) holder.findViewById(R.id.denomNameText);
            TextView denomDescriptionText = (TextView) holder.findViewById(R.id.denomDescriptionText);

            String name = denomination.name;
            // Numeric names get a peso sign in front, so "500" is shown as "₱500"; other names are
            // shown unchanged.
            if(AppUtils.isNumeric(name))
                name = "₱" + name;

            denomNameText.setText(name);
            denomDescriptionText.setText(denomination.getShortDescription());
            WalletUtils.getSessionComponent(denominationImage.getContext())
                    .load(denomination.getLogoUrl())
                    .placeholder(R.drawable.icon_gift_bw)
                    .into(denominationImage);
            activity.denominationHolder.addView(holder);

            // Each row gets full width and a 24 pixel bottom margin; setMargins takes pixels, not
            // dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(0, 0, 0, 24);
            holder.setLayoutParams(params);

            // The denomination is stored as the row tag because GiftCardClickListener reads it
            // back from the tapped view.
            holder.setTag(denomination);
            activity.getResources().getColor(R.color.ripple);
            AppUtils.applyRipple(holder);
            holder.setOnClickListener(new GiftCardClickListener(activity));

            TextView locationText = holder.findViewById(R.id.locationText);
            // The location text in each row has its own listener, separate from the row's click.
            locationText.setOnClickListener(new GiftCardDetailsClickListener(activity));
        }

        ImageView merchantLogo = (ImageView) activity.findViewById(R.id.giftCardImage);
        // The merchant image is loaded from the value returned by getMerchantName, with the gift
        // icon as placeholder.
        WalletUtils.getSessionComponent(merchantLogo.getContext())
                .load(activity.giftCard.getMerchantName())
                .placeholder(R.drawable.icon_gift_bw)
                .into(merchantLogo);
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        //dismiss progress dialog
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing())
            activity.progressDialog.dismiss();

        activity.showLoadError();
    }
}
