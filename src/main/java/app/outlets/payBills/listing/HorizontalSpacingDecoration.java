package app.outlets.payBills.listing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
* Item decoration for the horizontal favorites and featured outlet lists.
* Every item gets the same spacing; the first and last item get a wider outer margin.
*/
public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public HorizontalSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.top = outRect.bottom = spacing;

        if (parent.getChildAdapterPosition(view) == 0) {
            // With spacing 4 the first item gets 16 on the left and 4 on the right.
            outRect.left = spacing * 4;
            outRect.right = spacing;
        }
        else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.left = outRect.right = spacing;
            outRect.right = spacing * 4;
        }
        else {
            outRect.left = outRect.right = spacing;
        }
    }
}
