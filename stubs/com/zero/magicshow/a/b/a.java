// Stand-in for the MagicShow image library, which no registry serves: the filters offered, in list order.
package com.zero.magicshow.a.b;

import com.zero.magicshow.b.b.c.b_2;

public final class a {
    public static final b_2[] FILTER_TYPES = b_2.values();

    private a() {
    }
}
