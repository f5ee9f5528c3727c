/*
 * An application object that prepares storage at start, in order: the bundled database, then
 * LitePal, then the HTTP setup. It keeps a static reference to itself for code without a context.
 * Lifecycle callbacks track every activity that is created and not yet destroyed, so exit can
 * finish them all. It also hands out a save folder under the app's external files and the cache
 * folder as a temp dir.
 */
package com.zenreria.zdzq;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zenreria.zdzq.util.DatabaseHelper;
import com.zenreria.zdzq.util.HttpInitializer;

import org.litepal.LitePal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    /**
     * Rows per page of the wallpaper list.
     */
    public static int pageSize = 10;

    private static App instance;

    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, so anything started below that calls getInstance already sees it.
        instance = this;
        // The bundled database is copied on first start, then LitePal works on it.
        SQLiteDatabase database = new DatabaseHelper().openDatabase(this);
        // The handle is not kept: it may be null, and when present it is closed at once.
        if (database != null) {
            database.close();
        }
        LitePal.initialize(this);
        HttpInitializer.initHttp(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added on create and removed on destroy, so the list holds exactly
                // the live ones.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Collections leave out the wallpapers that belong to a history record, as the list does.
     */
    public boolean excludesHistoryRows() {
        return true;
    }

    /**
     * Folder for saved wallpapers and edited pictures, created when missing.
     */
    public String getSavePath() {
        File dir = new File(getExternalFilesDir(null), "save");
        // mkdirs does nothing when the folder already exists, so calling this every time is
        // harmless.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getTempDir() {
        return getCacheDir().getAbsolutePath();
    }

    /**
     * Finishes every open activity.
     */
    public void exit() {
        // The loop walks a copy, so changes to the list while screens finish cannot disturb it.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
