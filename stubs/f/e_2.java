// Stand-in for RxHttp's cache set-up (rxhttp.RxHttpPlugins cache members), which no registry serves:
// keeps the cache folder, its size, the cache mode and the keys left out of the cache key.
package f;

import f.f.b.b_2;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class e_2 {

    private static File cacheDir;
    private static long cacheSize;
    private static b_2 cacheMode = b_2.ONLY_NETWORK;
    private static List<String> excludeKeys = Collections.emptyList();

    /** Keeps the cache folder (created here), its maximum size in bytes and the cache mode. */
    public static void h(File dir, long size, b_2 mode) {
        dir.mkdirs();
        cacheDir = dir;
        cacheSize = size;
        cacheMode = mode;
    }

    /** Keeps the parameter names left out of the cache key. */
    public static void j(String... keys) {
        excludeKeys = Arrays.asList(keys);
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static long getCacheSize() {
        return cacheSize;
    }

    public static b_2 getCacheMode() {
        return cacheMode;
    }

    public static List<String> getExcludeKeys() {
        return excludeKeys;
    }
}
