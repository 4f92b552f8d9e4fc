package com.braletix.coinsapp.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.coinsapp.adapters.OutletListAdapter;

import java.util.List;

/**
 * The outlet picker of the buy order screen: a dialog listing the outlets passed in the "outlets"
 * argument (with the list "mode"). A tap hands the outlet to selectListener and closes the dialog.
 */
public class OutletListFragment extends DialogFragment {

    public interface OutletSelectListener {
        void onOutletSelected(Outlet outlet);
    }

    public OutletSelectListener selectListener;
    public int mode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OutletListAdapter adapter = new OutletListAdapter(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", 0);
            List<Outlet> outlets = (List<Outlet>) args.getSerializable("outlets");
            if (outlets != null) {
                adapter.items.addAll(outlets);
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Select an outlet")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectListener != null) {
                            selectListener.onOutletSelected((Outlet) adapter.getItem(which));
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
