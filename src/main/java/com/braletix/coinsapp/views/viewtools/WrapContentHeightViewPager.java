/*
 * Makes a view pager wrap its height around its tallest page when the parent leaves the height
 * open. onMeasure records the width spec first, because measureViewHeight builds each page's width
 * spec from it. It then measures every non-decor child with an unspecified height, adds the last
 * measured heights of decor views docked at the top or bottom, adds vertical padding and hands
 * that exact height to the pager's own measurement. The tallest-page height is cached and is
 * recomputed only while it is zero.
 */
package com.braletix.coinsapp.views.viewtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {
    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int maxChildHeight = 0;
    public int decorHeight = 0;

    public int widthMeasureSpec;
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;

        this.widthMeasureSpec = widthMeasureSpec;

        // Holds the mode of the height spec; when the parent gives an exact height, the original
        // spec passes through to the pager unchanged.
        final int widthMode = MeasureSpec.getMode(heightMeasureSpec);

        if(widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST){
            // Once a non-zero tallest height is cached, pages added or resized later are not
            // measured again here, and decorHeight keeps its earlier total.
            if(maxChildHeight == 0) {
                decorHeight = 0;

                for (int i = 0; i < getChildCount(); i++) {

                    View child = getChildAt(i);

                    // Measure the child
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();

                    if(lp != null) {
                        if (lp.isDecor) {
                            final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                            boolean consumeVertical = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;

                            if(consumeVertical)
                                decorHeight += child.getMeasuredHeight();
                        } else {
                            maxChildHeight = Math.max(maxChildHeight,measureViewHeight(child));
                        }
                    }
                }
            }

            // Example: pages of 120 and 200 px, a 48 px top decor and 8 px top and bottom padding
            // give an exact height of 200 + 48 + 16 = 264.
            height = maxChildHeight + decorHeight;

            height += getPaddingBottom();
            height += getPaddingTop();

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureViewHeight(View view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
        // The width follows the pager's width spec minus horizontal padding and the page's own
        // layout width; the height is unspecified so the page reports its natural height.
        view.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
