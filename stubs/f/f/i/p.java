// Stand-in for RxHttp's set-up class (rxhttp.RxHttpPlugins), which no registry serves: keeps the
// OkHttp client every request is made with, and the debug flags.
package f.f.i;

import okhttp3.OkHttpClient;

public class p {

    private static OkHttpClient okHttpClient;
    private static boolean debug;
    private static boolean segmentPrint;

    /** Keeps the client. */
    public static void n(OkHttpClient client) {
        okHttpClient = client;
    }

    /** Sets the debug flags: log requests, and print long logs in segments. */
    public static void q(boolean debug, boolean segmentPrint) {
        p.debug = debug;
        p.segmentPrint = segmentPrint;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static boolean isDebug() {
        return debug;
    }
}
