/*
 * Runs the VideoWallpaper engine by hand, with Robolectric's ShadowMediaPlayer behind MediaPlayer.
 * The activity only supplies a context for setWallpaper, which records the path the engine later
 * plays. The engine then gets the calls the system would make, in order: surface created, then
 * visibility on and off. The player's state is read at each step.
 */
package com.zenreria.zdzq.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.Activity;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;

import com.zenreria.videowallpaper.VideoWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperTest extends WallpaperScreens {

    @Test
    public void theServicePlaysTheChosenVideoMutedInALoop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ShadowMediaPlayer needs media info for a data source before it can prepare. 1000 ms is
        // the duration and 0 the preparation delay, so preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        new VideoWallpaper().setWallpaper(activity, "/sdcard/a.mp4");
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaper.class).onCreateEngine();
        engine.onSurfaceCreated(new SurfaceView(activity).getHolder());
        // Lets work posted by the surface callback run before visibility turns on.
        idle();
        engine.onVisibilityChanged(true);
        // The engine's MediaPlayer is read from its player field by reflection; a left volume of 0
        // is the muting checked below.
        MediaPlayer media = ReflectionHelpers.getField(engine, "player");
        ShadowMediaPlayer player = shadowOf(media);
        assertEquals(STARTED, player.getState());
        assertEquals(DataSource.toDataSource("/sdcard/a.mp4"), player.getDataSource());
        assertTrue(media.isLooping());
        assertEquals(0f, player.getLeftVolume(), 0);
        engine.onVisibilityChanged(false);
        assertEquals(PAUSED, player.getState());
    }
}
