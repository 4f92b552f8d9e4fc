/*
 * Receive screen variant for XRP. It reuses the base view and, in its constructor, shows the
 * destination-tag row and tag label and relabels the address as an XRP destination address. Its
 * action dialog offers six choices instead of three, adding copy and share actions for the address
 * and tag, each of which passes the currently displayed text to every listener.
 */
package com.braletix.coinsapp.services.crypto.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import asia.coins.mobile.R;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.crypto.ui.WalletReceiveContract;

import java.util.Iterator;

public class XrpWalletReceiveViewUiImpl extends WalletReceiveViewUiImpl {

    public XrpWalletReceiveViewUiImpl(Lifecycle host, LayoutInflater layoutInflater,
                                      ViewGroup viewGroup, FragmentManager fragmentManager) {
        super(host, layoutInflater, viewGroup, fragmentManager);
        // The layout's default visibility for these rows is overridden here, after the base
        // constructor has wired all of its listeners.
        tagContainer.setVisibility(View.VISIBLE);
        xrpTagLabel.setVisibility(View.VISIBLE);
        walletAddressLabel.setText(R.string.xrp_destination_address);
    }

    /**
     * The labels are matched by string equality, as in the base class, so each added string must
     * match its branch exactly.
     */
    @Override
    public void showActionDialog() {
        final AlertDialog.Builder builder  = new AlertDialog.Builder(getViewContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getViewContext(), android.R.layout.simple_list_item_1);
        adapter.add("Copy Wallet Address");
        adapter.add("Copy Destination Tag");
        adapter.add("Share QR Code");
        adapter.add("Save QR Code to Gallery");
        adapter.add("Share Wallet Address");
        adapter.add("Share Destination Tag");

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int which) {
                String action = adapter.getItem(which);

                // Unlike the base dialog, which calls onCopyWalletAddress with no argument, this
                // sends the displayed address to onCopyAddress.
                if(action.equals("Copy Wallet Address")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onCopyAddress(walletAddressText.getText().toString());
                    }
                } else if(action.equals("Copy Destination Tag")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        // Copying trims the tag, but the share branch below passes it untrimmed.
                        l.onCopyDestinationTag(tagText.getText().toString().trim());
                    }
                } else if(action.equals("Share QR Code")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onShareQrCode();
                    }
                } else if(action.equals("Save QR Code to Gallery")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onSaveQrCode();
                    }
                } else if(action.equals("Share Wallet Address")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onShareWalletAddress(walletAddressText.getText().toString());
                    }
                } else if(action.equals("Share Destination Tag")) {
                    Iterator<WalletReceiveContract.View2> listener = getListeners().iterator();
                    while (listener.hasNext()) {
                        View2 l = listener.next();
                        l.onShareDestinationTag(tagText.getText().toString());
                    }
                }
                // The dialog is dismissed after any choice, including one that matches no branch.
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
