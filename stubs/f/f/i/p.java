// Stand-in for RxHttp's set-up class (rxhttp.RxHttpPlugins), which no registry serves: keeps the
// OkHttp client every request is made with.
package f.f.i;

import okhttp3.OkHttpClient;

public class p {

    private static OkHttpClient okHttpClient;

    /** Keeps the client. */
    public static void n(OkHttpClient client) {
        okHttpClient = client;
    }

    /** Takes the debug flags (log requests, print long logs in segments); this stand-in logs nothing. */
    public static void q(boolean debug, boolean segmentPrint) {
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
