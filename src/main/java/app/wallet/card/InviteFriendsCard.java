/*
 * Inflates the invite card and shows one of two images, picked at random for each instance and
 * recorded in variant. A ripple is applied to the image.
 */
package app.wallet.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import asia.coins.mobile.R;

import app.config.AppUtils;

import java.util.Random;

public class InviteFriendsCard implements WalletCard {
    public View view;
    public ImageView inviteImage;

    public int variant;

    public InviteFriendsCard(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the caller must attach getView() to a container.
        view = inflater.inflate(R.layout.card_fb_invite, null);
        inviteImage = (ImageView) view.findViewById(R.id.inviteCard);

        // nextInt(2) returns only 0 or 1, so exactly one branch below runs; a wider range would
        // leave the image unset for the new values.
        variant = new Random().nextInt(2);

        if (variant == 0) {
            inviteImage.setImageResource(R.drawable.connect_to_facebook);
        } else if (variant == 1) {
            inviteImage.setImageResource(R.drawable.connect_to_facebook_2);
        }

        context.getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(inviteImage);
    }

    @Override
    public View getView() {
        return view;
    }
}
