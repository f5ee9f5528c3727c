/*
 * A single-method callback, so lambdas can implement it from Java or Kotlin.
 */
package com.zenreria.zdzq.call;

import android.telecom.Call;

/**
 * Told on each state change (Call.STATE_*) of the call it was registered on.
 */
public interface CallStateListener {
    void onCallStateChanged(Call call, int state);
}
