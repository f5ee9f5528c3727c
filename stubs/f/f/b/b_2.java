// Stand-in for RxHttp's cache modes (rxhttp.wrapper.cahce.CacheMode), which no registry serves.
package f.f.b;

public enum b_2 {
    REQUEST_NETWORK_FAILED_READ_CACHE
}
