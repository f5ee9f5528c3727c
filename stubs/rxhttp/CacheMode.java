// Stand-in for RxHttp's cache modes, which no registry serves.
package rxhttp;

public enum CacheMode {
    /**
     * RxHttp's CacheMode has more modes, such as ONLY_NETWORK and ONLY_CACHE; this stub keeps only
     * this one.
     */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
