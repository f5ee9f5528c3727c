/*
 * Provides a bounded random integer and a string resource that is chosen by whether ads are
 * enabled.
 */
package com.zenreria.zdzq.util;

import com.zenreria.zdzq.R;
import com.zenreria.zdzq.ad.AdManager;

import java.util.Random;

public class RandomUtils {
    public static int randomInt(int min, int max) {
        Random random = new Random();
        // Returns a value in [min, max), so randomInt(3, 7) gives 3 to 6; nextInt throws when max
        // <= min.
        return random.nextInt(max - min) + min;
    }

    public static int getBeianResId() {
        return AdManager.isEnabled() ? R.string.beianhao : R.string.beianhao1;
    }
}
