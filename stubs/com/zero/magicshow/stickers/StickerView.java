// Stand-in for the MagicShow image library, which no registry serves: a view holding stickers over a
// picture; a touch picks the sticker under the finger (check listener) and dragging moves it.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    public interface OnCheckStickerListener {
        void onCheck(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    private boolean locked;
    private OnCheckStickerListener listener;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        this.listener = listener;
    }

    /** The checked sticker, or null. */
    public Sticker getCurrentSticker() {
        return current;
    }

    /** A locked view ignores touches and draws no frame around the checked sticker. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** True when the view holds no sticker. */
    public boolean isEmpty() {
        return stickers.isEmpty();
    }

    /** The sticker layer (no frame) as a bitmap of the view's size. */
    public Bitmap createStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : new ArrayList<>(stickers)) sticker.draw(canvas);
        return bitmap;
    }

    /** Adds a sticker scaled by {@code scale}, centred, and checks it. */
    void add(Sticker sticker, float scale) {
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.width() * scale) / 2f, (getHeight() - sticker.height() * scale) / 2f);
        stickers.add(sticker);
        check(sticker);
    }

    private void check(Sticker sticker) {
        current = sticker;
        invalidate();
        if (listener != null) listener.onCheck(sticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (current != null && !locked) {
            float[] p = current.corners();
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            for (int i = 2; i < 8; i += 2) path.lineTo(p[i], p[i + 1]);
            path.close();
            canvas.drawPath(path, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker hit = null;
                for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                    if (stickers.get(i).contains(x, y)) hit = stickers.get(i);
                }
                check(hit);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
