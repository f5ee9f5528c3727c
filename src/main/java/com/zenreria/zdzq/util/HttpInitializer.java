/*
 * Sets up the shared RxHttp client from an Application. It builds an OkHttp client with a cookie
 * store under the external cache directory and 10-second connect, read and write timeouts. It also
 * turns on debug output and a response cache.
 */
package com.zenreria.zdzq.util;

import android.app.Application;

import rxhttp.CacheMode;
import rxhttp.CookieStore;
import rxhttp.RxHttpPlugins;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpInitializer {

    public static void initHttp(Application application) {
        File cookieDirectory = new File(application.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieDirectory))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        RxHttpPlugins.init(builder.build());
        RxHttpPlugins.setDebug(true, true);
        // The network is tried first, and the cache is read only when the request fails; the size
        // argument is passed as 100 * 1000.
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Leaving "time" out of the cache key lets requests that differ only in that parameter
        // share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
