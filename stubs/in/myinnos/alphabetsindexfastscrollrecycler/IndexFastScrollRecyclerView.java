// Stand-in for AlphabetIndex-Fast-Scroll-RecyclerView's
// in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView (com.github.myinnos, served by
// JitPack only): a RecyclerView that draws its adapter's sections (a SectionIndexer) as an index bar on
// the right and scrolls to a section when the bar is touched. Called members only.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the adapter's sections as a bar along the right edge and scrolls to the touched section,
 * but shows no enlarged preview of that section while the bar is held, unlike the library, which
 * draws one in the middle of the list.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float indexbarWidth;
    private boolean indexBarVisible = true;
    private boolean strokeVisible = true;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indexbarWidth = dp(20);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(12));
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha((int) (255 * 0.6f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** Text size of the index letters, in sp. */
    public void setIndexTextSize(int size) {
        textPaint.setTextSize(sp(size));
        invalidate();
    }

    /** Width of the index bar, in pixels. */
    public void setIndexbarWidth(float width) {
        indexbarWidth = width;
        invalidate();
    }

    /** Colour resource of the index letters. */
    public void setIndexBarTextColor(int colorResId) {
        textPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    /** Opacity of the bar's background, 0 (clear) to 1. */
    public void setIndexBarTransparentValue(float value) {
        barPaint.setAlpha((int) (255 * value));
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean shown) {
        strokeVisible = shown;
        invalidate();
    }

    public void setIndexBarVisibility(boolean shown) {
        indexBarVisible = shown;
        invalidate();
    }

    private Object[] sections() {
        Adapter adapter = getAdapter();
        if (!(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (!indexBarVisible || sections == null) {
            return;
        }
        float left = getWidth() - indexbarWidth;
        canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
        if (strokeVisible) {
            canvas.drawRect(left, 0, getWidth(), getHeight(), strokePaint);
        }
        float rowHeight = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            float baseline = rowHeight * i + (rowHeight - textPaint.ascent() - textPaint.descent()) / 2f;
            canvas.drawText(String.valueOf(sections[i]), left + indexbarWidth / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (indexBarVisible && sections != null && event.getX() >= getWidth() - indexbarWidth) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                int section = (int) (event.getY() / getHeight() * sections.length);
                section = Math.max(0, Math.min(sections.length - 1, section));
                int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                } else {
                    scrollToPosition(position);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
