/*
 * Holds an update prompt view that starts hidden. Callers toggle it through setVisibility and
 * reach the public updateButton directly, since no click handler is set here and refresh does
 * nothing.
 */
package com.braletix.coinsapp.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

/**
 * Prompt to update the app
 */
public class UpdatePromptCard implements Card {

    public View rootView;
    public Button updateButton;

    public UpdatePromptCard(Context context) {
        super();

        rootView = LayoutInflater.from(context).inflate(R.layout.card_update_prompt, null);
        updateButton = (Button) rootView.findViewById(R.id.button);

        setVisibility(View.GONE);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void refresh() {

    }
}
