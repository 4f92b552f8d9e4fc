/*
 * Builds the Shop home in code: a vertical list with one button per shop type, each opening
 * ShoppingActivity with its fixed type string.
 */
package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.braletix.coinsapp.services.miniservices.shopping.ShoppingActivity;

/**
 * The Shop home (views built in code): one entry per partner shop the shopping screen knows
 * ("booky" and "shopee"); a tap opens ShoppingActivity with that type.
 */
public class ShopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        // This converts 16 dp to pixels for the current screen; at density 2.0 it gives 32 px on
        // each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        rootView.setPadding(padding, padding, padding, padding);
        rootView.addView(shopButton("Booky", "booky"));
        rootView.addView(shopButton("Shopee", "shopee"));
        return rootView;
    }

    private Button shopButton(String name, final String type) {
        Button button = new Button(getActivity());
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type string picks the shop inside ShoppingActivity, and the same third
                // argument (0) is passed for every shop.
                ShoppingActivity.launch(getActivity(), type, 0);
            }
        });
        return button;
    }
}
