/*
 * Banner carousel view: the constructor binds the progress bar, retry label and ViewPager from the
 * layout, fills the pager through a CashOutPagerAdapter that reports taps back here, and pads the
 * pager so neighbouring pages peek in. The owning screen controls visibility through showLoading,
 * showRetry and hideLoadingAndRetry, and supplies data through showOutlets. Taps on a banner and
 * on retry go out to every registered Callback as onOutletClicked and onViewAllClicked.
 */
package com.braletix.coinsapp.services.miniservices.common.view.slider;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import app.auth.model.AuthSession;
import app.cashout.outlets.pager.CashOutOutletFragment;
import app.cashout.outlets.pager.CashOutPagerAdapter;
import app.cashout.outlets.pager.CashOutPagerView;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import java.util.List;

public class AsidesSliderViewUiImpl extends BaseLifecycleAwareObservableViewUi<CashOutPagerView.Callback> implements CashOutPagerView, CashOutOutletFragment.OnOutletSelectedListener {

    public TextView retryButton;
    public ViewPager viewPager;
    public ProgressBar progressBar;

    public CashOutPagerAdapter adapter;


    @Override
    public int getLayoutResId() {
        return R.layout.viewui_pelbetec_featuredgames;
    }

    public AsidesSliderViewUiImpl(Lifecycle owner, LayoutInflater inflater, ViewGroup container, FragmentManager fragmentManager) {
        super(owner, inflater, container);

        retryButton = (TextView) findChildView(R.id.retry);
        viewPager = (ViewPager) findChildView(R.id.viewPager);
        progressBar = (ProgressBar) findChildView(R.id.progressBar);

        // Retry starts hidden, and showRetry is the only method here that makes it visible.
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener is asked to reload, then the label hides itself so it cannot be
                // tapped again until the next showRetry.
                if (hasListeners()) {
                    for (CashOutPagerView.Callback listener : getListeners()) {
                        listener.onViewAllClicked();
                    }
                }
                retryButton.setVisibility(View.GONE);
            }
        });

        // Passing this as the selection listener routes page taps into onOutletSelected below.
        adapter = new CashOutPagerAdapter(getViewContext(), fragmentManager, this);

        int pagerPaddingX = 64;
        int firstItemScrollX = 16;

        // Both dp values are converted to pixels; at density 2.0 the padding is 128 px and
        // peekOffset is 128 − 32 = 96 px, so the offset is about 48 dp.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pagerPaddingX, getViewContext().getResources().getDisplayMetrics());

        final int peekOffset = padding - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                firstItemScrollX, getViewContext().getResources().getDisplayMetrics());

        // Without clipToPadding(false), pages drawn inside the side padding would be clipped,
        // which would hide the peeking neighbours.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        // Shift the pages while the first or last item is selected so that it stays aligned
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                // The branch depends on the selected item, not on each page's position, so every
                // page shifts by the same amount; with a single item the first branch wins and
                // that item moves left by peekOffset.
                if (viewPager.getCurrentItem() == 0) {
                    page.setTranslationX(-peekOffset);
                } else if (viewPager.getCurrentItem() == (adapter.getCount() - 1) ) {
                    page.setTranslationX(peekOffset);
                } else {
                    page.setTranslationX(0);
                }
            }
        });

    }

    @Override
    public void onOutletSelected(AuthSession outlet) {
        if (hasListeners()) {
            for (CashOutPagerView.Callback listener : getListeners()) {
                listener.onOutletClicked(outlet);
            }
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the pager's measured space.
        viewPager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRetry() {
        // Pager visibility is left as showLoading set it, so after a failed load only the retry
        // label is visible.
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOutlets(List<AuthSession> outlets) {
        adapter.addOutlets(outlets);
    }

    @Override
    public void hideLoadingAndRetry() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }


}
