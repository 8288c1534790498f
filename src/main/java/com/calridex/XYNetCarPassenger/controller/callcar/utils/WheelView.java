/*
 * scrollOffset is the single position state: dragging changes it directly, a fling hands it to the
 * OverScroller, and computeScroll copies the scroller back into it each frame. When the scroller
 * stops after a user gesture, computeScroll eases onto the nearest item with a short startScroll
 * and only then updates selectedIndex and reports. onDraw places every row from scrollOffset
 * alone. The setters stop any running scroll first, so a new list or selection is not moved by an
 * old fling.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items (days, hours, minutes, amounts…) used in the time and option
 * popups. Five rows show; the one between the two lines is the selected item. Setting the items
 * (which selects the first one) or setSelectedItem reports the selection to the listener with
 * isUserScroll false, right after the current message; a drag or fling that comes to rest on an
 * item reports it with isUserScroll true.
 */
public class WheelView extends View {

    /**
     * Used by onMeasure: the wanted height is five item heights plus the vertical padding.
     */
    private static final int VISIBLE_ROWS = 5;

    public interface OnWheelViewListener {
        void onSelected(boolean isUserScroll, int selectedIndex, String item);
    }

    private final List<String> items = new ArrayList<String>();
    /**
     * Bound to the main looper, so the posted selection reports run on the UI thread after the
     * current message finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private OnWheelViewListener onWheelViewListener;
    /**
     * Not changed while dragging or flinging; it is updated only by the setters or when a scroll
     * settles, so getSelectedItem returns the previous item until then.
     */
    private int selectedIndex;
    /**
     * 2.5 times the text size: 16 sp at density 3 is 48 px, which gives 120 px rows.
     */
    private int itemHeight;
    /**
     * Pixels scrolled from the top. At 0, item 0 sits on the centre line, and item i is centred
     * when the offset is i * itemHeight.
     */
    private float scrollOffset;
    private float lastY;
    /**
     * Set when a finger lifts and cleared by the setters and by a new touch, so computeScroll
     * reports a settle only after a user gesture.
     */
    private boolean userScroll;
    private int textColorNormal = 0xFFBBBBBB;
    private int textColorFocus = 0xFF333333;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        // Scales with the text but never drops below 1 px: 48 px text gives a 3 px line.
        linePaint.setStrokeWidth(Math.max(1, textSize / 16));
        itemHeight = (int) (textSize * 2.5f);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // Stops any running fling, or its next frames would move the new list away from item 0.
        scroller.forceFinished(true);
        userScroll = false;
        selectedIndex = 0;
        scrollOffset = 0;
        invalidate();
        // Posted even for an empty list; the runnable then checks for emptiness and reports
        // nothing.
        postSelected();
    }

    public void setSelectedItem(String item) {
        // indexOf matches by equals and takes the first match; an item that is not in the list
        // leaves everything unchanged and posts nothing.
        int index = items.indexOf(item);
        if (index >= 0) {
            scroller.forceFinished(true);
            userScroll = false;
            selectedIndex = index;
            scrollOffset = index * itemHeight;
            invalidate();
            postSelected();
        }
    }

    public String getSelectedItem() {
        // Requires a non-empty list: with no items, get(0) throws an IndexOutOfBoundsException.
        return items.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    /**
     * Colours of the other rows and of the selected row.
     */
    public void setTextColor(int normalColor, int focusColor) {
        textColorNormal = normalColor;
        textColorFocus = focusColor;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    private void postSelected() {
        // The runnable reads selectedIndex when it runs, not when it is posted, so two quick
        // setter calls post two reports that both carry the later index.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onWheelViewListener != null && !items.isEmpty()) {
                    onWheelViewListener.onSelected(false, selectedIndex, items.get(selectedIndex));
                }
            }
        });
    }

    private int maxOffset() {
        // With 10 items of 120 px the offset can reach 1080 px; with no items max turns -120 into
        // 0.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the five-row height under AT_MOST or UNSPECIFIED, capped by any
        // AT_MOST limit, but yields to an EXACTLY height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < items.size(); i++) {
            // On a 600 px view the centre is 300, so item 2 at an offset of 120 draws at 300 + 240
            // - 120 = 420.
            float y = centerY + i * itemHeight - scrollOffset;
            // Rows more than one item height outside the view are skipped; the rest are drawn even
            // if only partly visible.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Highlights whichever row is within half a row of the centre, so during a drag the
            // focused colour can sit on a row other than selectedIndex.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? textColorFocus : textColorNormal);
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs are centred on y.
            canvas.drawText(items.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        // The two lines sit half a row above and below the centre and bound the selection band.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained on the first event of a gesture and recycled when it ends, so each gesture gets
        // a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                userScroll = false;
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset: lastY 300 and a new y of 260 add 40 px,
                // clamped to 0..maxOffset.
                scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset - (event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 makes the velocity pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // Set to null after recycling so the next ACTION_DOWN obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                // Also set for a tap with no movement: the scroll then settles at once with a
                // distance of 0 and re-reports the current item as a user scroll.
                userScroll = true;
                // The velocity is negated because an upward swipe is negative in y but must raise
                // the offset; the fling is bounded to 0..maxOffset.
                scroller.fling(0, (int) scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its position is copied and invalidate triggers another
        // computeScroll on the next frame.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
            return;
        }
        // Without a user gesture, or with no items, nothing snaps or reports, so setter positions
        // stand as set.
        if (!userScroll || items.isEmpty()) {
            return;
        }
        // The wheel has stopped: ease onto the nearest item, then report it.
        int target = Math.round(scrollOffset / itemHeight);
        // With an offset of 250 and 120 px rows, round(2.08) is 2, the target is 240 and the
        // distance -10, so the wheel eases 10 px back up.
        int distance = (int) (target * itemHeight - scrollOffset);
        if (distance != 0) {
            // Uses the scroller's default duration; once it ends, a later pass finds a distance of
            // 0 and falls through to the report.
            scroller.startScroll(0, (int) scrollOffset, 0, distance);
            invalidate();
            return;
        }
        userScroll = false;
        // The offset was clamped to 0..maxOffset, so rounding gives a target within 0..size-1 and
        // items.get below is in range.
        scrollOffset = target * itemHeight;
        selectedIndex = target;
        invalidate();
        if (onWheelViewListener != null) {
            // Reported directly during this scroll pass, unlike the setters' reports, which are
            // posted to the handler.
            onWheelViewListener.onSelected(true, selectedIndex, items.get(selectedIndex));
        }
    }
}
