/*
 * A single no-argument callback; no result or error is passed.
 */
package com.zenreria.zdzq.view;

/**
 * Told once a job (e.g. "set as call show") is done.
 */
public interface OnCompleteCallback {
    void onComplete();
}
