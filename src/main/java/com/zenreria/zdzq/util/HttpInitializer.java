package com.zenreria.zdzq.util;

import android.app.Application;

import f.e_2;
import f.f.b.b_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpInitializer {

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

    public static void initHttp(Application application) {
        // Cookie files live under the external cache directory, beside the RxHttpCache folder used
        // below.
        File httpCacheDirectory = new File(application.getExternalCacheDir(), "RxHttpCookie");
        // Connect, read and write each give up after 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new f.f.e.a(httpCacheDirectory))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        f.f.i.p.n(builder.build());
        f.f.i.p.q(true, true);
        e_2.h(new File(application.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, b_2.REQUEST_NETWORK_FAILED_READ_CACHE);
        e_2.j("time");
    }
}
