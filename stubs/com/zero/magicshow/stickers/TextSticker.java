// Stand-in for the MagicShow image library, which no registry serves: a text sticker (colour, size in
// pixels, typeface; one line per text line).
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private final String[] lines;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int w = 1, h = 1;

    TextSticker(String text, int color, Typeface typeface, int size) {
        super(null);
        lines = text.split("\n", -1);
        paint.setColor(color);
        paint.setTypeface(typeface == null ? Typeface.DEFAULT : typeface);
        setTextSize(size);
    }

    /** Sets the text colour. */
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /** Sets the typeface; call fitToText() afterwards to fit the bounds. */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface == null ? Typeface.DEFAULT : typeface);
    }

    /** Sets the text size in pixels and fits the bounds. */
    public void setTextSize(int size) {
        this.size = size;
        paint.setTextSize(size);
        fitToText();
    }

    /** Fits the sticker's bounds to its text. */
    public void fitToText() {
        float widest = 1;
        for (String line : lines) widest = Math.max(widest, paint.measureText(line));
        Paint.FontMetrics fm = paint.getFontMetrics();
        w = (int) Math.ceil(widest);
        h = Math.max(1, (int) Math.ceil((fm.descent - fm.ascent) * lines.length));
    }

    /** Text size in pixels. */
    public int getTextSize() {
        return size;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    @Override
    int width() {
        return w;
    }

    @Override
    int height() {
        return h;
    }

    @Override
    void drawContent(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - fm.ascent, paint);
        }
    }
}
