// Stand-in for the MagicShow image library, which no registry serves: the filter types (NONE first).
package com.zero.magicshow.b.b.c;

public enum b_2 {
    NONE, GRAY, SEPIA, WARM, COOL, VIVID, FADE, INVERT, BRIGHT
}
