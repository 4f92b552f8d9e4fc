/*
 * Adds spacing around the items of a two-column grid without drawing anything. Full-width items
 * get side spacing only, and half-width items get the spacing on their outer edge plus half a
 * divider's size toward their neighbour, above and below. The item at adapter position 0 keeps
 * zero offsets.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable horizontalDivider;
    public Drawable verticalDivider;

    public int spacing;

    public GridItemDecoration(Drawable divider, Drawable verticalDivider, int gridSize, int spacing) {
        this.horizontalDivider = divider;
        this.verticalDivider = verticalDivider;
        this.spacing = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only item offsets are applied; nothing is drawn.
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int viewHolderPosition = parent.getChildAdapterPosition(view);
        // The cast requires a GridLayoutManager; with any other layout manager it throws
        // ClassCastException.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = params.getSpanIndex();
        int spanSize = params.getSpanSize();

        // Position 0 keeps the zero offsets set by super.
        if (viewHolderPosition != 0) {
            // Any other case, such as a span size of 3 or a span index of 2, keeps zero offsets.
            if (spanSize == 2) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else if (spanSize == 1 && spanIndex == 0) {
                outRect.left = spacing;
                // Half the horizontal divider's width on each facing side adds up to one full
                // divider width between the columns; a 16-pixel divider gives 8 + 8.
                outRect.right = this.horizontalDivider.getIntrinsicWidth() / 2;
                // Halves of the vertical divider's height above and below add up to one full
                // height between stacked rows.
                outRect.top = this.verticalDivider.getIntrinsicHeight() / 2;
                outRect.bottom = this.verticalDivider.getIntrinsicHeight() / 2;
            } else if (spanSize == 1 && spanIndex == 1) {
               outRect.left = this.horizontalDivider.getIntrinsicWidth() / 2;
                outRect.right = spacing;
                outRect.top = this.verticalDivider.getIntrinsicHeight() / 2;
                outRect.bottom = this.verticalDivider.getIntrinsicHeight() / 2;
            }
        }
    }
}
