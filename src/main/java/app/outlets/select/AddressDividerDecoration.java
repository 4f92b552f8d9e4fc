/*
 * Draws a horizontal divider over a RecyclerView, only between two consecutive rows whose adapter
 * view type is 2. It draws nothing next to other types such as section headers. The divider starts
 * at a fixed 72dp inset and runs to the parent's right padding.
 */
package app.outlets.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import androidx.core.content.ContextCompat;

public class AddressDividerDecoration extends RecyclerView.ItemDecoration {

  public final Drawable divider;
  public final int offsetPx;

  public AddressDividerDecoration(Context context) {
    divider = ContextCompat.getDrawable(context, R.drawable.item_address_divider);
    // The 72dp inset is converted to pixels for this display. For example, density 2.0 gives
    // 144px, truncated to an int.
    offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources()
        .getDisplayMetrics());
  }

  @Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    final int childCount = parent.getChildCount();
    // With fewer than two attached children there is no gap between rows to mark.
    if (childCount <= 1) return;
    final int left = offsetPx;
    final int right = parent.getWidth() - parent.getPaddingRight();

    // Stops before the last attached child and looks at adapter position pos + 1 instead. So the
    // divider depends on the next item in the adapter, not on the next attached view.
    for (int i = 0, size = childCount - 1; i < size; i++) {
      final View child = parent.getChildAt(i);
      final int pos = parent.getChildAdapterPosition(child);
      final int type = parent.getAdapter().getItemViewType(pos);
      final int nextType = parent.getAdapter().getItemViewType(pos + 1);
      // Type 2 is the outlet row type in OutletSelectAdapter. Dividers go only between two outlet
      // rows, never above or below a header.
      if (type == 2 && nextType == 2) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // The divider sits just below the child's bottom margin and is as tall as the drawable's
        // intrinsic height.
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + divider.getIntrinsicHeight();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }
  }
}
