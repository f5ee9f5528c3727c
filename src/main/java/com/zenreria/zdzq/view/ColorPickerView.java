/*
 * A slider whose only state is position, a fraction from 0 to 1 along the bar. Touches set it
 * through pick, which clamps it, redraws the view and reports getColor to the listener. getColor
 * blends the two neighbouring entries of colors, and onDraw paints the same stops as a gradient,
 * so the thumb's fill matches the bar under it. The bar's ends are inset by half the view height,
 * which keeps the round thumb inside the view.
 */
package com.zenreria.zdzq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar (a rainbow until setColors) with a thumb; touch picks the colour under
 * the finger. The thumb starts in the middle.
 */
public class ColorPickerView extends View {

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    /**
     * Red sits at both ends so the rainbow closes on itself. The stops are evenly spaced, which
     * matches the null positions passed to the gradient.
     */
    private int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private float position = 0.5f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorPickerChangeListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The colour of the bar under the thumb.
     */
    public int getColor() {
        if (colors.length == 1) {
            return colors[0];
        }
        // With seven colours, position 0.5 gives f = 3.0, i = 3 and t = 0, so the colour is
        // exactly CYAN. Position 0.6 gives f = 3.6, i = 3 and t = 0.6, which is 60% of the way
        // from CYAN to BLUE.
        float f = position * (colors.length - 1);
        // At position 1, f equals the last index. Capping i one below it keeps i + 1 in range and
        // makes t equal 1, which yields the last colour.
        int i = Math.min((int) f, colors.length - 2);
        float t = f - i;
        int a = colors[i];
        int b = colors[i + 1];
        return Color.argb(mix(Color.alpha(a), Color.alpha(b), t), mix(Color.red(a), Color.red(b), t),
                mix(Color.green(a), Color.green(b), t), mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int a, int b, float t) {
        // Blends one channel and rounds to the nearest integer; for t between 0 and 1 the result
        // stays between a and b.
        return Math.round(a + (b - a) * t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the view height and serves both as the thumb's radius and as the inset of the
        // gradient ends.
        float r = getHeight() / 2f;
        float left = r;
        float right = getWidth() - r;
        paint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        // The bar is half the view height, centred vertically, with rounded ends.
        canvas.drawRoundRect(0, r / 2, getWidth(), getHeight() - r / 2, r / 2, r / 2, paint);
        paint.setShader(null);
        float x = left + (right - left) * position;
        paint.setColor(Color.WHITE);
        // The thumb is a white disc with a smaller disc of the picked colour drawn inside it.
        canvas.drawCircle(x, r, r - 1, paint);
        paint.setColor(getColor());
        canvas.drawCircle(x, r, r * 0.7f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture away once the drag has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                pick(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                // Returning true for the whole gesture keeps later move and up events coming to
                // this view.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x) {
        float r = getHeight() / 2f;
        float width = getWidth() - 2 * r;
        // x is measured from the inset left end. On a 240x40 view, r is 20 and width is 200, so x
        // = 120 gives 0.5 and x = 0 clamps to 0. A view too narrow for a track keeps the thumb in
        // the middle.
        position = width <= 0 ? 0.5f : Math.max(0f, Math.min(1f, (x - r) / width));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this, getColor());
        }
    }
}
