// Replacement for NormalDecoration (qdx.stickyheaderdecoration): a RecyclerView item decoration
// that leaves room above the first item of each group (items whose getHeaderName is the same) and
// draws the group name there. The header of the group at the top stays pinned to the top until the
// next group's header pushes it up.
package qdx.stickyheaderdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public abstract class NormalDecoration extends RecyclerView.ItemDecoration {

    private static final int HEADER_COLOR = 0xFFF2F2F2;
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int TEXT_LEFT = 30;

    private final Paint headerPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headerHeight = 60;

    public NormalDecoration() {
        headerPaint.setColor(HEADER_COLOR);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(30);
    }

    /** The group name of the item at the adapter position. */
    public abstract String getHeaderName(int pos);

    /** In pixels. */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /** In pixels. */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
    }

    private boolean isFirstInGroup(int pos) {
        return pos == 0 || !Objects.equals(getHeaderName(pos), getHeaderName(pos - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos != RecyclerView.NO_POSITION && isFirstInGroup(pos)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = state.getItemCount();
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = getHeaderName(pos);
            if (!pinned) {
                // The top visible item's group header, pinned, or pushed up by the next group.
                pinned = true;
                int bottom = Math.max(headerHeight, child.getTop());
                if (pos + 1 < count && !Objects.equals(name, getHeaderName(pos + 1)) && child.getBottom() < bottom) {
                    bottom = child.getBottom();
                }
                drawHeader(c, name, left, bottom - headerHeight, right, bottom);
            } else if (isFirstInGroup(pos)) {
                drawHeader(c, name, left, child.getTop() - headerHeight, right, child.getTop());
            }
        }
    }

    private void drawHeader(Canvas c, String name, int left, int top, int right, int bottom) {
        c.drawRect(left, top, right, bottom, headerPaint);
        float baseline = (top + bottom) / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        c.drawText(name, left + TEXT_LEFT, baseline, textPaint);
    }
}
