/*
 * Keeps one video path in private shared preferences, written by setWallpaper and read by each
 * playback engine when it starts or is shown again. An engine plays that path through a
 * MediaPlayer drawing onto the wallpaper surface. Surface creation starts playback, visibility
 * pauses or resumes it, and surface loss or engine end releases the player. Because the path is
 * read again on every show, a newly chosen video reaches an engine that is already running.
 */
package com.zenreria.videowallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Live video wallpaper. setWallpaper (called on an instance the screen creates) keeps the video path
 * and asks Android to pick this service; the service plays that video muted in a loop.
 */
public class VideoWallpaper extends WallpaperService {

    private static final String PREFS = "video_wallpaper";
    private static final String KEY_PATH = "path";

    public void setWallpaper(Activity activity, String path) {
        // apply writes to disk in the background, but the in-memory value is visible at once, so
        // an engine reading right after gets the new path.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PATH, path).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // This names this service as the live wallpaper to preview, so the system screen opens on
        // it directly.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, VideoWallpaper.class));
        activity.startActivity(intent);
    }

    /** The video path last given to setWallpaper, or null. */
    public static String getVideoPath(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PATH, null);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {

        /**
         * player is null whenever nothing plays. prepared turns true only once the player can
         * start, and release clears both.
         */
        private MediaPlayer player;
        private String playing;
        private boolean prepared;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            play(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (!visible) {
                // prepared implies player is set, since release clears prepared whenever it drops
                // the player.
                if (prepared && player.isPlaying()) {
                    player.pause();
                }
                return;
            }
            String path = getVideoPath(VideoWallpaper.this);
            // A video chosen since this engine started replaces the one playing.
            if (player == null || path != null && !path.equals(playing)) {
                play(getSurfaceHolder());
            } else if (prepared) {
                player.start();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Without a surface the player has nowhere to draw, so it is released, and
            // onSurfaceCreated builds a new one.
            release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            release();
        }

        private void play(SurfaceHolder holder) {
            // Playback always starts from no player, so repeated calls never leave two players
            // running.
            release();
            playing = getVideoPath(VideoWallpaper.this);
            // With no stored path no player is made, so player stays null and every later show
            // tries again.
            if (playing == null) {
                return;
            }
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(playing);
                player.setLooping(true);
                // The video plays muted and looping, so the wallpaper makes no sound and never
                // stops at the end of the video.
                player.setVolume(0f, 0f);
                player.setOnPreparedListener(mp -> {
                    prepared = true;
                    if (isVisible()) {
                        mp.start();
                    }
                });
                // Preparation runs asynchronously, so starting waits for the prepared listener
                // rather than happening here.
                player.prepareAsync();
            } catch (IOException e) {
                // A bad path ends in a logged error and no player, and the next show tries again.
                Log.e("VideoWallpaper", "cannot play " + playing, e);
                release();
            }
        }

        private void release() {
            prepared = false;
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
