// Stand-in for the wallpaper setter library (cc.shinichi.wallpaperlib), which no registry serves:
// makes the picture at a path the system wallpaper through WallpaperManager.
package cc.shinichi.wallpaperlib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

public class WallpaperSetter {

    /**
     * Decodes the file at path and sets it as the wallpaper. The FileProvider authority is not needed
     * here, since the picture is decoded in this process and no other app opens the file.
     */
    public static void setWallpaper(Activity activity, String path, String authority) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.e("WallpaperSetter", "cannot decode " + path);
            return;
        }
        try {
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
        } catch (IOException e) {
            Log.e("WallpaperSetter", "cannot set wallpaper", e);
        }
    }
}
