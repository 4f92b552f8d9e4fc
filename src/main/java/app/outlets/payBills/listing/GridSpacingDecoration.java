/*
 * Adds offsets around outlet group cells, choosing by the view type the parent's adapter reports
 * for each item. Only those cells get right and bottom spacing, plus left spacing when their span
 * index is zero.
 */
package app.outlets.payBills.listing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the outlet group cells of the listing grid; cells in the first span also get a left margin.
 * All other rows get no offsets.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public GridSpacingDecoration(final int spacing) {
        this.spacing = spacing;

    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int itemPos = parent.getChildAdapterPosition(view);
        // Relies on the adapter using PayBillsListingAdapter's view type numbers, since any item
        // whose type equals OUTLET_GROUP_ITEM is spaced.
        final int itemType = parent.getAdapter().getItemViewType(itemPos);

        if (itemType == PayBillsListingAdapter.OUTLET_GROUP_ITEM) {
            outRect.right = spacing;
            outRect.bottom = spacing;

            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                // The span index is computed for two spans whatever the grid's own span count is.
                // With spacing 8, a left-column cell gets 8 px on the left and right, and a
                // right-column cell gets 8 px on the right only, so every column gap is 8 px.
                final boolean isFirstItemInRow = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup()
                        .getSpanIndex(parent.getChildAdapterPosition(view), 2) == 0;

                if (isFirstItemInRow) {
                    outRect.left = spacing;
                }
            }
        }
        else {
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.left = 0;
        }
    }
}
