// Stand-in for the puzzle library (com.xiaopo.flying.puzzle), which no registry serves: a square view
// (height = width) that draws the pieces of a PuzzleLayout and, as set, their inner and outer lines.
// With touch off it takes no touch.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SquarePuzzleView extends View {

    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private PuzzleLayout puzzleLayout;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean touchEnable = true;

    public SquarePuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        piecePaint.setColor(Color.parseColor("#D8D8D8"));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        invalidate();
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < puzzleLayout.getPieces().size(); i++) {
            RectF p = puzzleLayout.getPieces().get(i);
            rect.set(left + p.left * w, top + p.top * h, left + p.right * w, top + p.bottom * h);
            canvas.drawRect(rect, piecePaint);
            if (needDrawLine) {
                // Only the edges inside the square; the border is the outer line's.
                if (p.left > 0) canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, linePaint);
                if (p.top > 0) canvas.drawLine(rect.left, rect.top, rect.right, rect.top, linePaint);
                if (p.right < 1) canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, linePaint);
                if (p.bottom < 1) canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, linePaint);
            }
        }
        if (needDrawOuterLine) {
            float half = linePaint.getStrokeWidth() / 2;
            canvas.drawRect(left + half, top + half, left + w - half, top + h - half, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnable && super.onTouchEvent(event);
    }
}
