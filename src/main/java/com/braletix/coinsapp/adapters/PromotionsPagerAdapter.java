/*
 * The pager asks getItem for one fragment per page, and each fragment carries its Promotion in its
 * arguments bundle, so a page can be rebuilt after the pager destroys its fragment or restores
 * saved state. The screen fills promotions, and the page count follows its size, so an empty list
 * gives no pages.
 */
package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.marketing.Promotion;
import com.braletix.coinsapp.views.PromotionDetailsActivity;

import java.util.LinkedList;

/**
 * Pages of the running promotions on the bills screen, one card per Promotion (name and summary).
 * Tapping a card opens its details.
 */
public class PromotionsPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;
    public LinkedList<Promotion> promotions = new LinkedList<>();

    public PromotionsPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment each call; FragmentStatePagerAdapter keeps only the saved state of pages
        // far from the current one.
        return PromotionPageFragment.newInstance(promotions.get(position));
    }

    /** One promotion card. */
    public static class PromotionPageFragment extends Fragment {

        /**
         * The promotion goes in the arguments because the framework recreates fragments with the
         * no-argument constructor and keeps only that bundle; putSerializable requires Promotion
         * to be Serializable.
         */
        public static PromotionPageFragment newInstance(Promotion promotion) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("promotion", promotion);
            PromotionPageFragment fragment = new PromotionPageFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.promotion_page_item, container, false);
            // Missing arguments or a missing promotion leave the card blank and with no click
            // handler.
            final Promotion promotion = getArguments() != null ? (Promotion) getArguments().getSerializable("promotion") : null;
            if (promotion != null) {
                ((TextView) view.findViewById(R.id.promotionName)).setText(promotion.name);
                ((TextView) view.findViewById(R.id.promotionSummary)).setText(promotion.summary);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PromotionDetailsActivity.class);
                        // The details screen gets the session PIN and the summary as "content";
                        // the promotion's name is not passed.
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("content", promotion.summary);
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }
}
