/*
 * SwipeMenuAdapter wraps the screen's adapter so each row becomes a SwipeRow, a ViewGroup that
 * lays the adapter's view and a strip of buttons side by side and shifts both left by offset
 * pixels. handleSwipe serves both onInterceptTouchEvent and onTouchEvent. On down it remembers the
 * touched row and closes any other open row; on move it decides once between a horizontal swipe
 * and a vertical scroll; on up it snaps the row open or shut. openRow, the single open row, is
 * shared by the gesture code, the menu buttons and getView. Each row builds its menu when it is
 * bound.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

import me.maxwin.view.XListView;

/**
 * Pull-to-refresh list whose rows slide left to reveal a menu of buttons (made by the
 * SwipeMenuCreator). A row opens when dragged past half the menu's width, and closes when dragged
 * back or when another row is touched. Tapping a button calls the OnMenuItemClickListener with the
 * row's position in the adapter and the button's index; the row closes unless the listener
 * returns true.
 */
public class MySwipementListView extends XListView {

    /**
     * Return true to keep the row open after the tap; position is the one the wrapping adapter's
     * getView last gave this row.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Distance in pixels the finger must travel on either axis before the gesture is classed as a
     * swipe or a scroll.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at down, so a drag that starts on an open row carries on from its
     * open position.
     */
    private int downOffset;
    private boolean swiping;
    /**
     * Set once per gesture, after the slop is passed; swiping then holds whether the horizontal
     * move won.
     */
    private boolean decided;
    /**
     * Row under the finger at down; null when the touch lands on no SwipeRow, such as a header or
     * empty space.
     */
    private SwipeRow touchRow;
    /**
     * The one row left open, or null; any other row is closed before a new one can open.
     */
    private SwipeRow openRow;

    public MySwipementListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySwipementListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter given to this list is wrapped here; the screen's own adapter stays
        // reachable through getWrappedAdapter.
        super.setAdapter(new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A swipe that begins over a child view is taken over by the list once it is decided;
        // false lets normal scrolling and clicks go on.
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * True while the gesture is a horizontal swipe of a row; the list then does not scroll.
     */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                decided = false;
                touchRow = null;
                // pointToPosition gives -1 off the rows, and subtracting the first visible
                // position turns it into a child index; getChildAt returns null for an index out
                // of range, so touchRow stays null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                if (child instanceof SwipeRow) {
                    touchRow = (SwipeRow) child;
                    downOffset = touchRow.offset;
                }
                // Touching anywhere but the open row shuts it at once; touching the open row keeps
                // it, so the same drag can close it.
                if (openRow != null && openRow != touchRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                // Returning false on down leaves the press to the list, so a plain tap still
                // clicks the row.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Decided only for a row with a non-empty menu. With a slop of 16, dx -20 and dy 5
                // make a swipe; dx 5 and dy 20 make a scroll, and the rest of that gesture is left
                // to the list.
                if (!decided && touchRow != null && touchRow.menuWidth() > 0
                        && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    decided = true;
                    swiping = Math.abs(dx) > Math.abs(dy);
                    if (swiping) {
                        // The cancel clears the list's pressed state and any pending click or long
                        // press before it stops seeing moves; the parent request keeps an outer
                        // scroller from taking the gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (swiping) {
                    // The offset is the offset at down minus the horizontal travel, held within 0
                    // and the menu width. For a 200-pixel menu on a closed row, a move of 80 to
                    // the left (dx -80) gives 80; a move to the right gives 0.
                    touchRow.setOffset((int) Math.max(0, Math.min(touchRow.menuWidth(), downOffset - dx)));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // A row opens fully once past half its menu. With a width of 200, an offset of
                    // 101 opens it and 100 closes it.
                    boolean open = touchRow.offset > touchRow.menuWidth() / 2;
                    touchRow.setOffset(open ? touchRow.menuWidth() : 0);
                    openRow = open ? touchRow : null;
                    // Consuming the up ends the gesture, so a swipe never also clicks the row.
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * A list row: the adapter's view, with the menu laid out to its right and shifted in by offset.
     */
    private class SwipeRow extends ViewGroup {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        /**
         * The creator the menu was last built from, so bindMenu can skip rebuilding a recycled
         * row.
         */
        SwipeMenuCreator creator;
        int position;
        int offset;

        SwipeRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            menuView = new LinearLayout(context);
            addView(menuView);
        }

        void setContent(View view) {
            removeView(content);
            content = view;
            // Index 0 keeps the menu strip as child 1, laid out and drawn after the content.
            addView(view, 0);
        }

        /**
         * Builds the menu again when the creator has changed since it was last built.
         */
        void bindMenu() {
            // Compared by identity. While no creator has been set, both are null, menu stays null
            // and menuWidth is 0, so the row cannot swipe.
            if (creator == mMenuCreator) {
                return;
            }
            creator = mMenuCreator;
            menuView.removeAllViews();
            // A fresh menu is made on each rebuild; with no creator it stays empty.
            menu = new SwipeMenu(getContext());
            if (creator == null) {
                return;
            }
            creator.create(menu);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // position and menu are read from the row when the button is tapped, so a recycled
                // row reports its current item.
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener the tap counts as "close".
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            setOffset(0);
                            if (openRow == SwipeRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                // The width is the item's width in pixels; the height fills the strip, which
                // onMeasure sizes to the content's height.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * The sum of the item widths, so two items of 180 give 360; 0 before any menu is built.
         */
        int menuWidth() {
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        /**
         * Only asks for a new layout, with no animation; onLayout reads the offset to move the
         * children.
         */
        void setOffset(int offset) {
            this.offset = offset;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content gets exactly the row's width and keeps its own height rule; the strip is
            // then measured to menuWidth by that height.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // With a width of 1080 and an offset of 200, the content spans -200 to 880 and a
            // 200-pixel menu spans 880 to 1080.
            content.layout(-offset, 0, width - offset, b - t);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), b - t);
        }
    }

    /**
     * Wraps the screen's adapter so that each of its rows sits in a SwipeRow.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                // The old content goes back as convertView; if the inner adapter returns a
                // different view, it is swapped in.
                View content = mAdapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            } else {
                row = new SwipeRow(parent.getContext(), mAdapter.getView(position, null, parent));
            }
            // A recycled row may now show another item, so it loses its open state and its offset;
            // the list lays out the returned row anyway.
            if (row == openRow) {
                openRow = null;
            }
            row.position = position;
            row.offset = 0;
            // Called after position is set; it rebuilds the menu only when the creator has
            // changed.
            row.bindMenu();
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so a recycled SwipeRow holds content of the matching type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
