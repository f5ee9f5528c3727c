// Stand-in for RxHttp's cache modes (rxhttp.wrapper.cahce.CacheMode), which no registry serves.
package f.f.b;

public enum b_2 {
    ONLY_NETWORK,
    ONLY_CACHE,
    NETWORK_SUCCESS_WRITE_CACHE,
    READ_CACHE_FAILED_REQUEST_NETWORK,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
