// Replacement for IndexBar (qdx.indexbarlayout): a vertical strip of index letters. Touching or
// sliding over it reports the letter under the finger to the IndexChangeListener, once per change.
package qdx.indexbarlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class IndexBar extends View {

    public interface IndexChangeListener {
        void indexChanged(String index);
    }

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int TOUCHED_COLOR = 0xFF333333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> indexs = new ArrayList<>();
    private int touched = -1;
    private IndexChangeListener listener;

    public IndexBar(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /** The letter size in pixels. */
    public void setIndexTextSize(int size) {
        paint.setTextSize(size);
        invalidate();
    }

    public void setIndexsList(List<String> indexs) {
        this.indexs = new ArrayList<>(indexs);
        touched = -1;
        invalidate();
    }

    public void setIndexChangeListener(IndexChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexs.isEmpty()) {
            return;
        }
        float cell = getHeight() / (float) indexs.size();
        float baseline = cell / 2 - (paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < indexs.size(); i++) {
            paint.setColor(i == touched ? TOUCHED_COLOR : TEXT_COLOR);
            paint.setFakeBoldText(i == touched);
            canvas.drawText(indexs.get(i), getWidth() / 2f, cell * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (indexs.isEmpty() || getHeight() == 0) {
                    return true;
                }
                int i = (int) (event.getY() * indexs.size() / getHeight());
                i = Math.max(0, Math.min(indexs.size() - 1, i));
                if (i != touched) {
                    touched = i;
                    invalidate();
                    if (listener != null) {
                        listener.indexChanged(indexs.get(i));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                invalidate();
                return true;
        }
        return true;
    }
}
