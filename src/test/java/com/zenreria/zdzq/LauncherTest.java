/*
 * Boots the app the way the system launcher would, then checks that the wallpaper screen opens on
 * the first page of the bundled database and saves a PNG of the drawn window. It runs under
 * Robolectric with native graphics on a fixed 360x640dp xxhdpi screen. The launch intent comes
 * from the package manager and goes to an activity controller. Waits.waitFor then idles the main
 * looper until Glide has put a thumbnail in every visible row. Only after that are the row count,
 * the first title and the screenshot checked.
 */
package com.zenreria.zdzq;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreria.zdzq.activty.BzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the launcher intent of the manifest, App.onCreate included.
 * Also writes target/start.png, the first screen as drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LauncherTest {

    @Test
    public void launcherIntentShowsTheWallpapersOfTheBundledDatabase() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The manifest decides which activity this intent names, so the assertion below fails if
        // the launcher entry moves to another screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BzActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, resume and visible in order, so the list is laid out and has
        // children before the wait starts.
        ActivityController<BzActivity> controller = Robolectric.buildActivity(BzActivity.class, launch).setup();
        Activity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.I);
        View root = activity.getWindow().getDecorView();
        // Glide decodes the thumbnails on its own threads and hands them over on the main thread.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // One row without a drawable keeps the wait going, which keeps blank tiles out of
                // the screenshot.
                if (((ImageView) list.getChildAt(i).findViewById(R.id.qiv2_item)).getDrawable() == null) return false;
            }
            // With no children the loop passes without checking anything, so at least one child is
            // also required.
            return list.getChildCount() > 0;
        });

        // The first page of the default category 风景: App.pageSize rows.
        assertEquals(App.pageSize, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.type);
        assertTrue(title.getText().length() > 0);

        // The decor view has already been laid out at the configured screen size, so the bitmap
        // covers the whole window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory of the test run, and the stream
        // constructor throws if the target folder is missing.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Destroying the activity ends its lifecycle before the next test builds its own.
        controller.destroy();
    }
}
