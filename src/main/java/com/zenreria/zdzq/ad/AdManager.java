/*
 * A static switch for ads: the private constructor prevents instances, and isEnabled returns a
 * constant.
 */
package com.zenreria.zdzq.ad;

/**
 * Stand-in for the ad network, which is not part of this build: ads are off, so every
 * "watch an ad first" step goes straight on and no banner is loaded.
 */
public final class AdManager {
    private AdManager() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
