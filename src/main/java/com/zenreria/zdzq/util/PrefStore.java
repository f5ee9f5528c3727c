/*
 * Wraps one named SharedPreferences file in private mode, fetching it from the Context again on
 * every read and write. Getters return the given default, or 0 for the timestamp getters, when a
 * key was never written. Writes use apply, which returns before the value reaches disk. Each
 * set*Time method stores System.currentTimeMillis() under a fixed key, which the matching get*Time
 * method reads back.
 */
package com.zenreria.zdzq.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * shared preferences store
 *
 */
public class PrefStore
{
    private final Context context;

    private final String prefName;

    public PrefStore(final Context context, final String prefName)
    {
        this.context = context;
        this.prefName = prefName;
    }

    private SharedPreferences.Editor edit()
    {
        return getPrefs().edit();
    }

    private SharedPreferences getPrefs()
    {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue)
    {
        return getPrefs().getInt(key, defValue);
    }

    public String getString(String key, String defValue)
    {
        return getPrefs().getString(key, defValue);
    }

    public long getBannerTime() {
        return getPrefs().getLong("banner", 0);
    }

    public long getFeedTime() {
        return getPrefs().getLong("feed", 0);
    }

    /**
     * The key is spelled "splan" here and in setSplanTime, so both must change together.
     */
    public long getSplanTime() {
        return getPrefs().getLong("splan", 0);
    }

    public long getVideoAdTime() {
        return getPrefs().getLong("VideoAd", 0);
    }

    public void putInt(String key, int value)
    {
        edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value)
    {
        SharedPreferences.Editor editor = edit();
        editor.putLong(key, value);
        // apply writes asynchronously, so a crash right after this call can lose the value.
        editor.apply();
    }

    public void putString(String key, String value)
    {
        edit().putString(key, value).apply();
    }

    public void setBannerTime() {
        putLong("banner", System.currentTimeMillis());
    }

    public void setSplanTime() {
        putLong("splan", System.currentTimeMillis());
    }

    public void setVideoAdTime() {
        putLong("VideoAd", System.currentTimeMillis());
    }
}
