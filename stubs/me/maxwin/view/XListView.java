// Replacement for XListView (me.maxwin.view, a pull-to-refresh list): a ListView whose header
// (list position 0) grows as the list is pulled down at its top and, released far enough, calls
// IXListViewListener.onRefresh; its footer ("查看更多") calls onLoadMore when tapped or pulled up
// at the end of the list. stopRefresh/stopLoadMore end the states.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;

    private LinearLayout header;
    private TextView headerHint;
    private TextView headerTime;
    private LinearLayout footer;
    private TextView footerHint;
    private int refreshHeight;
    private int loadDistance;
    private int headerShown;
    private int footerPull;
    private float lastY = -1;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private IXListViewListener listener;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        loadDistance = (int) (50 * density);

        // ListView measures a 0-high row at its full height, so the row wraps an inner layout
        // whose height is the part of the header shown.
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        header.setPadding(0, 0, 0, (int) (8 * density));
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerTime.setTextSize(12);
        header.addView(headerHint);
        header.addView(headerTime);
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerRow, null, false);

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerHint = new TextView(context);
        footerHint.setText("查看更多");
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setMinHeight(loadDistance);
        footerHint.setVisibility(GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerHint, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable && !refreshing) {
            setHeaderShown(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        loading = false;
        footerHint.setText("查看更多");
        footerHint.setVisibility(enable ? VISIBLE : GONE);
        setFooterPull(0);
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最近更新: " + time);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerHint.setText("下拉刷新");
            // This also collapses at once, without the library's scrolling animation.
            setHeaderShown(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerHint.setText("查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = (ev.getRawY() - lastY) / PULL_RATIO;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerShown > 0 || deltaY > 0)) {
                    setHeaderShown((int) (headerShown + deltaY));
                    setSelection(0);
                } else if (pullLoadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    setFooterPull((int) (footerPull - deltaY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (headerShown > 0 && !refreshing) {
                    if (headerShown > refreshHeight) {
                        refreshing = true;
                        headerHint.setText("正在加载...");
                        setHeaderShown(refreshHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        // The header collapses at once in this stub, whereas the library's
                        // XListView scrolls it back over a short animation.
                        setHeaderShown(0);
                    }
                }
                if (footerPull > 0) {
                    boolean load = footerPull > loadDistance;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderShown(int height) {
        headerShown = Math.max(0, height);
        if (!refreshing) {
            headerHint.setText(headerShown > refreshHeight ? "松开刷新数据" : "下拉刷新");
        }
        header.getLayoutParams().height = headerShown;
        header.requestLayout();
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(0, pull);
        if (!loading) {
            footerHint.setText(footerPull > loadDistance ? "松开载入更多" : "查看更多");
        }
        footer.setPadding(0, 0, 0, footerPull);
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loading) {
            return;
        }
        loading = true;
        footerHint.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }
}
