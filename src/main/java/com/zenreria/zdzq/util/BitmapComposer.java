/*
 * Static helpers that turn edited bitmaps into files and backgrounds and keep no state between
 * calls. createFileName gives saveBitmap a fresh time-based name, mergeBitmap flattens a drawn
 * layer onto a picture into a new bitmap, and compose shrinks a picture so it fits the screen.
 */
package com.zenreria.zdzq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap work of the picture editors: file names, saving, merging the sticker layer, backgrounds.
 */
public final class BitmapComposer {

    private BitmapComposer() {
    }

    /**
     * A PNG file name from the current time, down to the millisecond.
     */
    public static String createFileName() {
        // Names are unique only to the millisecond, so a second save in the same millisecond opens
        // the same file again and replaces it. Locale.US keeps the digits ASCII whatever the
        // device language.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
    }

    /**
     * Writes the bitmap as a PNG under dir (created when missing); returns its path, or null when
     * the file could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        File folder = new File(dir);
        // The result of mkdirs is ignored. If the folder can't be made, opening the stream throws
        // an IOException and the method returns null.
        folder.mkdirs();
        File file = new File(folder, createFileName());
        // The stream is closed before the path is handed back, and a failure while closing also
        // ends in the null branch.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The picture with the layer drawn over it, the layer stretched to the picture's size.
     */
    public static Bitmap mergeBitmap(Bitmap picture, Bitmap layer) {
        // The result always takes the picture's size. For a 1080x1920 picture and a 540x960 layer,
        // the layer is drawn twice as large.
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(picture, 0, 0, null);
        // A null source rect takes the whole layer, and FILTER_BITMAP_FLAG smooths the stretched
        // pixels.
        canvas.drawBitmap(layer, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A canvas background from the bitmap: scaled down, keeping its ratio, to fit within the
     * screen; a bitmap that already fits comes back as it is.
     */
    public static Bitmap compose(Context context, Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The smaller of the two ratios makes both sides fit. A 2160x1920 bitmap on a 1080x2340
        // screen gives min(0.5, 1.21875) = 0.5 and becomes 1080x960.
        float scale = Math.min((float) metrics.widthPixels / bitmap.getWidth(), (float) metrics.heightPixels / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Rounding can reach zero for a very thin bitmap, so each side is held at one pixel or
        // more; the final true filters while scaling.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
