/*
 * Shows one outlet as a pager page. newInstance packs the outlet, a position and a page type into
 * the fragment arguments. onCreateView reads the outlet back from those arguments, fills in the
 * name and image, and sends a tap on the page to the listener. The listener is kept only in a
 * field, never in the arguments.
 */
package app.cashout.outlets.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

import app.auth.model.AuthSession;
import wallet.util.WalletUtils;

public class CashOutOutletFragment extends Fragment {
    public AuthSession outlet;
    public OnOutletSelectedListener listener;

    /**
     * The outlet goes in with putSerializable, so AuthSession must be Serializable; the position
     * and page type are stored next to it under their own keys.
     */
    public static CashOutOutletFragment newInstance(Context context, AuthSession outlet, int pos, int pageColor, OnOutletSelectedListener listener) {
        Bundle b = new Bundle();
        b.putSerializable("aside", outlet);
        b.putInt("position", pos);
        b.putInt("type", pageColor);

        CashOutOutletFragment fc = (CashOutOutletFragment) Fragment.instantiate(context, CashOutOutletFragment.class.getName(), b);
        // The listener is set on the instance rather than in the bundle, so a fragment the
        // framework recreates from its arguments has no listener until setListener is called
        // again.
        fc.setListener(listener);
        return fc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            outlet = (AuthSession) getArguments().getSerializable("aside");
            getArguments().getInt("position");
            getArguments().getInt("type");
        }

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_game, container, false);
        ImageView imageView = root.findViewById(R.id.featuredImage);
        TextView nameView = root.findViewById(R.id.name);
        // The name comes from the username field and the image from the referralCode field, loaded
        // through WalletUtils with img_entertainment_placeholder as the placeholder.
        if (outlet != null ) {
            nameView.setText(outlet.username);
            WalletUtils.getSessionComponent(getContext())
                    .load(outlet.referralCode)
                    .placeholder(R.drawable.img_entertainment_placeholder)
                    .into(imageView);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a click do nothing when no listener is set; the outlet
                // passed on is null if the fragment had no arguments.
                if (listener != null)
                    listener.onOutletSelected(outlet);
            }
        });
        return root;
    }

    public void setListener(OnOutletSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOutletSelectedListener {
        void onOutletSelected(AuthSession outlet);
    }
}
