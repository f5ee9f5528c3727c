// Stand-in for the MagicShow image library, which no registry serves: the filter types (NONE first).
package com.zero.magicshow.filter;

public enum FilterType {
    NONE, GRAY, SEPIA, WARM, COOL, VIVID, FADE, INVERT, BRIGHT
}
