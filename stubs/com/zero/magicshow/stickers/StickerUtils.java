// Stand-in for the MagicShow image library, which no registry serves: adds picture and text stickers
// to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class StickerUtils {
    private StickerUtils() {
    }

    /** Adds the drawable {@code resId} as a sticker, its longer side a third of the view's shorter side. */
    public static void addImageSticker(StickerView view, int resId) {
        Drawable drawable = view.getResources().getDrawable(resId, view.getContext().getTheme());
        Sticker sticker = new Sticker(drawable);
        int side = Math.min(view.getWidth(), view.getHeight());
        float scale = side > 0 ? side / 3f / Math.max(sticker.width(), sticker.height()) : 1f;
        view.add(sticker, scale);
    }

    /** Adds a text sticker with the given colour, typeface and size in pixels. */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int size) {
        view.add(new TextSticker(text, color, typeface, size), 1f);
    }
}
