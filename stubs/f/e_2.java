// Stand-in for RxHttp's cache set-up (rxhttp.RxHttpPlugins cache members), which no registry serves:
// makes the cache folder. No request of this app goes through RxHttp, so the size, the cache mode
// and the keys left out of the cache key are taken and not kept.
package f;

import f.f.b.b_2;

import java.io.File;

public class e_2 {

    /** Creates the cache folder; its maximum size in bytes and the cache mode are not kept. */
    public static void h(File dir, long size, b_2 mode) {
        dir.mkdirs();
    }

    /** Takes the parameter names left out of the cache key; nothing here keys a cache. */
    public static void j(String... keys) {
    }
}
