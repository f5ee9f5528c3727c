/*
 * Exercises DetailsDynamicActivity, the video pager opened from a type 1 风景 list: live wallpaper,
 * paging between videos, download with call show, and sharing. Live wallpaper, call show and share
 * all end up using a copy of the video under the app's save path. The tests check both that file
 * and what is handed to the system.
 */
package com.zenreria.zdzq.wallpaper;

import static com.zenreria.zdzq.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.zenreria.videowallpaper.VideoWallpaper;
import com.zenreria.zdzq.R;
import com.zenreria.zdzq.activty.DetailsDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailsDynamicActivityTest extends WallpaperScreens {

    @Test
    public void liveWallpaperKeepsTheSavedVideoAndAsksForTheService() throws Exception {
        grantAll();
        DetailsDynamicActivity pager = open(DetailsDynamicActivity.class, tap(list("1", "风景"), 1));
        click(pager, 1, R.id.setbz);
        // The wait lasts until VideoWallpaper has a stored path, which must then be the saved copy
        // of 2.mp4, the file of row 1.
        waitFor(() -> VideoWallpaper.getVideoPath(app) != null);
        assertEquals(saved("2.mp4"), VideoWallpaper.getVideoPath(app));
        // The started intent is the system's live-wallpaper change screen, with the VideoWallpaper
        // service preselected through EXTRA_LIVE_WALLPAPER_COMPONENT.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, ask.getAction());
        ComponentName service = ask.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoWallpaper.class.getName(), service.getClassName());

        // The user confirms: Android sets the service and tells the apps the wallpaper changed.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // setWallpaperComponent is hidden API, so it is called reflectively;
        // SET_WALLPAPER_COMPONENT, granted just above, is the permission it requires. The
        // broadcast after it is what the pager answers with its success toast.
        ReflectionHelpers.callInstanceMethod(WallpaperManager.getInstance(app), "setWallpaperComponent",
                ClassParameter.from(ComponentName.class, service));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSwipePlaysTheNextVideoAndPausesTheFirst() {
        DetailsDynamicActivity pager = open(DetailsDynamicActivity.class, tap(list("1", "风景"), 0));
        // The pager keeps both pages attached, so view() can still reach page 0 after the move.
        // Page 0 shows its video_view_play view again, while page 1 hides its image_view and plays
        // its VideoView.
        swipeUp(pager.findViewById(R.id.viewPager1));
        assertEquals(View.VISIBLE, view(pager, 0, R.id.video_view_play).getVisibility());
        assertEquals(View.GONE, view(pager, 1, R.id.image_view).getVisibility());
        assertTrue(((VideoView) view(pager, 1, R.id.video_view)).isPlaying());
    }

    @Test
    public void downloadAndCallShowSaveTheVideo() throws Exception {
        grantAll();
        DetailsDynamicActivity pager = open(DetailsDynamicActivity.class, tap(list("1", "风景"), 0));
        // Download of row 0 saves 1.mp4. Call show then stores that path, and idle() lets the
        // click's posted work finish before the prefs are read.
        click(pager, 0, R.id.qtv_download);
        waitFor(() -> tip().equals("保存成功|"));
        click(pager, 0, R.id.qtv_set_show);
        idle();
        assertEquals(saved("1.mp4"), showPath());
    }

    @Test
    public void shareSendsTheSavedVideo() throws Exception {
        grantAll();
        DetailsDynamicActivity pager = open(DetailsDynamicActivity.class, tap(list("1", "风景"), 0));
        click(pager, 0, R.id.qib_share);
        // A one-slot array holds the intent because the lambda can only capture effectively final
        // locals. getNextStartedActivity also removes what it returns, so the intent must be kept
        // from the call that found it.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The share is wrapped in a chooser whose EXTRA_INTENT is the ACTION_SEND. Only the stream
        // URI's last segment is checked, so its scheme and authority are left open.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("1.mp4", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(new File(saved("1.mp4")).exists());
    }
}
