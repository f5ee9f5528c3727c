// Stand-in for the MagicShow image library, which no registry serves: the filters offered and each
// filter type's name, thumbnail and colour transform.
package com.zero.magicshow.filter;

import android.graphics.ColorMatrix;

import com.zenreria.zdzq.R;

public final class FilterTypeHelper {
    /** The filters offered, in list order. */
    public static final FilterType[] FILTER_TYPES = FilterType.values();

    private FilterTypeHelper() {
    }

    /** Name of the filter (string resource). */
    public static int getNameRes(FilterType type) {
        switch (type) {
            case GRAY: return R.string.magicshow_filter_gray;
            case SEPIA: return R.string.magicshow_filter_sepia;
            case WARM: return R.string.magicshow_filter_warm;
            case COOL: return R.string.magicshow_filter_cool;
            case VIVID: return R.string.magicshow_filter_vivid;
            case FADE: return R.string.magicshow_filter_fade;
            case INVERT: return R.string.magicshow_filter_invert;
            case BRIGHT: return R.string.magicshow_filter_bright;
            default: return R.string.magicshow_filter_none;
        }
    }

    /** Thumbnail of the filter (drawable resource). */
    public static int getThumbnailRes(FilterType type) {
        switch (type) {
            case GRAY: return R.mipmap.filter_thumb_gray;
            case SEPIA: return R.mipmap.filter_thumb_sepia;
            case WARM: return R.mipmap.filter_thumb_warm;
            case COOL: return R.mipmap.filter_thumb_cool;
            case VIVID: return R.mipmap.filter_thumb_vivid;
            case FADE: return R.mipmap.filter_thumb_fade;
            case INVERT: return R.mipmap.filter_thumb_invert;
            case BRIGHT: return R.mipmap.filter_thumb_bright;
            default: return R.mipmap.filter_thumb_none;
        }
    }

    /** Colour transform of the filter (identity for NONE); used by MagicImageView. */
    public static ColorMatrix getColorMatrix(FilterType type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case GRAY:
                m.setSaturation(0f);
                break;
            case SEPIA:
                m.setSaturation(0f);
                m.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 15, 0, 0, 1, 0, -25, 0, 0, 0, 1, 0}));
                break;
            case WARM:
                m.setScale(1.15f, 1.05f, 0.8f, 1f);
                break;
            case COOL:
                m.setScale(0.8f, 1f, 1.2f, 1f);
                break;
            case VIVID:
                m.setSaturation(1.8f);
                break;
            case FADE:
                m.setSaturation(0.5f);
                m.postConcat(new ColorMatrix(new float[]{0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1, 0}));
                break;
            case INVERT:
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case BRIGHT:
                m.set(new float[]{1.2f, 0, 0, 0, 30, 0, 1.2f, 0, 0, 30, 0, 0, 1.2f, 0, 30, 0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return m;
    }
}
