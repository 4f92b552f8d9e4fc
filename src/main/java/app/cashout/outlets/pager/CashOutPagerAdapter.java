/*
 * Feeds the outlet pager. Outlets collect in an in-memory list, and getItem turns the outlet at a
 * position into a CashOutOutletFragment that shares this adapter's one listener.
 */
package app.cashout.outlets.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.auth.model.AuthSession;

import java.util.LinkedList;
import java.util.List;

public class CashOutPagerAdapter extends FragmentPagerAdapter {
    public Context context;
    public LinkedList<AuthSession> outlets;
    public CashOutOutletFragment.OnOutletSelectedListener listener;

    public CashOutPagerAdapter(Context context, FragmentManager supportFragmentManager, CashOutOutletFragment.OnOutletSelectedListener listener) {
        super(supportFragmentManager);
        this.context = context;
        this.listener = listener;
        this.outlets = new LinkedList<>();
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each outlet twice; a null
     * list is ignored and triggers no refresh.
     */
    public void addOutlets(List<AuthSession> outlets) {
        if (outlets != null) {
            this.outlets.addAll(outlets);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return outlets.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The page type is passed as the literal 1; FragmentPagerAdapter calls getItem only for
        // positions it has no fragment for yet.
        return CashOutOutletFragment.newInstance(context, outlets.get(position), position, 1, listener);
    }
}
