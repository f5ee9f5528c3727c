// Stand-in for RxHttp's set-up, which no registry serves: keeps the OkHttp client every request is
// made with and makes the cache folder. No request of this app goes through RxHttp, so the debug
// flags, the cache size and mode and the keys left out of the cache key are taken and not kept.
package rxhttp;

import java.io.File;

import okhttp3.OkHttpClient;

public class RxHttpPlugins {

    private static OkHttpClient okHttpClient;

    /** Keeps the client. */
    public static void init(OkHttpClient client) {
        okHttpClient = client;
    }

    /** Takes the debug flags (log requests, print long logs in segments); this stand-in logs nothing. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
    }

    /** Creates the cache folder; its maximum size in bytes and the cache mode are not kept. */
    public static void setCache(File dir, long size, CacheMode mode) {
        dir.mkdirs();
    }

    /** Takes the parameter names left out of the cache key; nothing here keys a cache. */
    public static void setExcludeCacheKeys(String... keys) {
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
