/*
 * Supplies promotion pages as fragments, with an optional loading page in front of the items when
 * showLoading is set. getCount and getItem both account for that page, so they stay in step. Mode
 * is passed to each promotion page and also sets the page width.
 */
package app.feed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.handlers.PromotionFragment;

import app.model.options.OptionSet;

import java.util.LinkedList;

public class PromotionPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public LinkedList<OptionSet> items;
    public boolean showLoading;
    public int mode;

    public PromotionPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        items = new LinkedList<>();
        showLoading = false;
        mode = 0;
    }
    public PromotionPagerAdapter(Context context, FragmentManager fragmentManager, int mode) {
        super(fragmentManager);
        this.context = context;
        items = new LinkedList<>();
        showLoading = false;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        int total = items.size();
        if(showLoading) total++;
        return total;
    }

    @Override
    public Fragment getItem(int i) {
        // The loading page, when shown, comes before the items
        if(showLoading) {
            if(i == 0) return PromotionFragment.newInstance(context);
            // With the loading page and three items, page 2 shows the item at index 1.
            i--;
        }
        return PromotionFragment.newInstance(context, items.get(i), i, mode);
    }
    @Override
    public float getPageWidth(int position) {
        // Only mode 2 with more than one page narrows pages to 70% of the width, leaving part of
        // the next page visible.
        return (getCount() == 1 || mode != 2) ? 1f : 0.7f;
    }
}
