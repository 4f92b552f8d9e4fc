package com.braletix.coinsapp.views;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import asia.coins.mobile.R;

/**
 * The map's help dialog: says what the teller, ATM and merchant markers are. AgentMapActivity
 * adds it without a container, under the tag "help".
 */
public class HelpFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.agent_map_help_title)
                .setMessage(R.string.agent_map_help_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
