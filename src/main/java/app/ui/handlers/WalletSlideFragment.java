/*
 * Hosts one wallet card in a slide. onCreateView inflates a container and adds the WalletCard from
 * the arguments, and the public methods forward refresh, lifecycle, send, receive and
 * balance-visibility calls to that card.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import asia.coins.mobile.R;

import app.wallet.card.WalletCard;

public class WalletSlideFragment extends Fragment
{
    public ViewGroup container;
    public WalletCard walletCard;
    public boolean showBalance = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState)
    {
        container = (ViewGroup)inflater.inflate(R.layout.fragment_wallet_slide, rootContainer, false);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            if(bundle.containsKey("walletCard"))
            {
                walletCard = (WalletCard) bundle.getSerializable("walletCard");
            }

            if (bundle.containsKey("showBalance")) {
                showBalance = bundle.getBoolean("showBalance");
            }

            // Without a walletCard argument, the container stays empty and the forwarding methods
            // below have no card.
            if (walletCard != null) {
                walletCard.setBalanceHidden(showBalance);
                container.addView(walletCard.getView());
            }
        }

        return container;
    }

    public void refreshWallet() {
        if (walletCard != null) {
            walletCard.refresh();
        }
    }

    /**
     * resume and pause, like openSend and openReceive, use walletCard without a null check, so
     * onCreateView must have found a card first; refreshWallet and setBalanceVisible check for
     * null.
     */
    public void resume() {
        walletCard.resume();
    }

    public void pause() {
        walletCard.pause();
    }

    /**
     * The card must also implement WalletActions, or the cast throws ClassCastException.
     */
    public void openSend() {
        ((app.wallet.card.WalletActions) walletCard).send();
    }

    public void openReceive() {
        ((app.wallet.card.WalletActions) walletCard).receive();
    }

    public void setBalanceVisible(boolean visible) {
        showBalance = visible;
        if (walletCard != null) {
            walletCard.setBalanceHidden(showBalance);
        }
    }
}
