// Replacement for IndexLayout (qdx.indexbarlayout): a FrameLayout holding an IndexBar at its right
// edge, centred vertically, as tall as the given share of the layout's height.
package qdx.indexbarlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class IndexLayout extends FrameLayout {

    private IndexBar indexBar;
    private float heightRatio = 1f;

    public IndexLayout(Context context) {
        super(context);
        init(context);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        indexBar = new IndexBar(context);
        int width = (int) (30 * context.getResources().getDisplayMetrics().density);
        addView(indexBar, new LayoutParams(width, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    public void setIndexBarHeightRatio(float ratio) {
        heightRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout file are added after the bar; keep the bar on top of them.
        bringChildToFront(indexBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        indexBar.getLayoutParams().height = height > 0
                ? (int) (height * heightRatio) : LayoutParams.MATCH_PARENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
