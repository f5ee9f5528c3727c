/*
 * One static call that builds a LENGTH_SHORT Toast and shows it at once. No reference to the toast
 * is kept.
 */
package com.zenreria.zdzq.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
