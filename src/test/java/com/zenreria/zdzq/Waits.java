/*
 * Polls a condition for the tests, alternating short sleeps with idling the main looper so that
 * background threads and main-thread handoffs can finish.
 */
package com.zenreria.zdzq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The one wait of the tests: lets Glide, the copy threads and the main looper work until done holds. */
public final class Waits {
    private Waits() {
    }

    /** Sleeps a little and idles the main looper until done holds; fails after 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a true one returns at once. One hundred
        // rounds of 50 ms make the 5-second limit.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("waited 5 s", i < 100);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
