/*
 * Supplies lists of icon pairs: four category icons, four numbered sticker sets and six mask
 * shapes, each StickerModel holding an icon id and a checkIcon id. The numbered sets resolve
 * resources by name at runtime and are cached in static lists filled on the first call. The
 * category and mask lists use compiled R ids and are rebuilt on each call. The static getters on
 * StickerModel forward to the Companion singleton.
 */
package com.zenreria.zdzq.entity;

import com.zenreria.zdzq.R;
import com.zenreria.zdzq.App;

import java.util.ArrayList;

public final class StickerModel {
    /**
     * In the numbered sets checkIcon holds a raw resource id, and in the mask shapes a large
     * mipmap, so it is not always a checked-state icon.
     */
    private final int icon;
    private final int checkIcon;
    /**
     * Shared by all callers for the life of the process and filled lazily by the matching
     * Companion getter.
     */
    private static final ArrayList<StickerModel> stickerModel1 = new ArrayList<>();
    private static final ArrayList<StickerModel> stickerModel2 = new ArrayList<>();
    private static final ArrayList<StickerModel> stickerModel3 = new ArrayList<>();
    private static final ArrayList<StickerModel> stickerModel4 = new ArrayList<>();
    public static final Companion Companion = new Companion();


    public StickerModel(int icon, int checkIcon) {
        this.icon = icon;
        this.checkIcon = checkIcon;
    }

    public final int getIcon() {
        return icon;
    }

    public final int getCheckIcon() {
        return checkIcon;
    }


    /**
     * Holds no state; its private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Four entries from compiled R ids, in a new list on each call.
         */
        public final ArrayList<StickerModel> getStickerTypeModel() {
            ArrayList<StickerModel> stickerTypeModel = new ArrayList<>();
            stickerTypeModel.add(new StickerModel(R.mipmap.ic_sticker_type1, R.mipmap.ic_sticker_type1_1));
            stickerTypeModel.add(new StickerModel(R.mipmap.ic_sticker_type2, R.mipmap.ic_sticker_type2_1));
            stickerTypeModel.add(new StickerModel(R.mipmap.ic_sticker_type3, R.mipmap.ic_sticker_type3_1));
            stickerTypeModel.add(new StickerModel(R.mipmap.ic_sticker_type4, R.mipmap.ic_sticker_type4_1));
            return stickerTypeModel;
        }

        public final ArrayList<StickerModel> getStickerModel1() {
            // The list is filled only while it is empty, so the lookups run once; every caller
            // gets the same mutable list, and any change one makes is seen by later callers.
            if (stickerModel1.isEmpty()) {
                // i runs from 1 to 39, giving 39 entries; sets 2, 3 and 4 likewise give 37, 23 and
                // 28.
                for (int i = 1; i < 40; i++) {
                    int icon = App.getInstance().getResources().getIdentifier(String.format("tzhmxiao%02d", i), "mipmap", App.getInstance().getPackageName());
                    // A name with no matching raw resource gives id 0 from getIdentifier, not an
                    // exception.
                    int checkIcon = App.getInstance().getResources().getIdentifier(String.format("tzhmda%02d", i), "raw", App.getInstance().getPackageName());
                    stickerModel1.add(new StickerModel(icon, checkIcon));
                }
            }
            return stickerModel1;
        }

        public final ArrayList<StickerModel> getStickerModel2() {
            if (stickerModel2.isEmpty()) {
                for (int i = 1; i < 38; i++) {
                    int icon = App.getInstance().getResources().getIdentifier(String.format("tzwxxiao%02d", i), "mipmap", App.getInstance().getPackageName());
                    int checkIcon = App.getInstance().getResources().getIdentifier(String.format("tzwxda%02d", i), "raw", App.getInstance().getPackageName());
                    stickerModel2.add(new StickerModel(icon, checkIcon));
                }
            }
            return stickerModel2;
        }

        public final ArrayList<StickerModel> getStickerModel3() {
            if (stickerModel3.isEmpty()) {
                for (int i = 1; i < 24; i++) {
                    int icon = App.getInstance().getResources().getIdentifier(String.format("tzssxiao%02d", i), "mipmap", App.getInstance().getPackageName());
                    int checkIcon = App.getInstance().getResources().getIdentifier(String.format("tzssda%02d", i), "raw", App.getInstance().getPackageName());
                    stickerModel3.add(new StickerModel(icon, checkIcon));
                }
            }
            return stickerModel3;
        }

        public final ArrayList<StickerModel> getStickerModel4() {
            if (stickerModel4.isEmpty()) {
                for (int i = 1; i < 29; i++) {
                    int icon = App.getInstance().getResources().getIdentifier(String.format("tzzxxiao%02d", i), "mipmap", App.getInstance().getPackageName());
                    int checkIcon = App.getInstance().getResources().getIdentifier(String.format("tzzxda%02d", i), "raw", App.getInstance().getPackageName());
                    stickerModel4.add(new StickerModel(icon, checkIcon));
                }

            }
            return stickerModel4;
        }

        /**
         * Six pairs of small and big mask mipmaps, 01 to 06, in a new list on each call, so
         * callers may change it without affecting others.
         */
        public final ArrayList<StickerModel> getMaskShapeModel() {
            ArrayList<StickerModel> maskShapeModel = new ArrayList<>();
            maskShapeModel.add(new StickerModel(R.mipmap.ic_mask01, R.mipmap.ic_mask_big01));
            maskShapeModel.add(new StickerModel(R.mipmap.ic_mask02, R.mipmap.ic_mask_big02));
            maskShapeModel.add(new StickerModel(R.mipmap.ic_mask03, R.mipmap.ic_mask_big03));
            maskShapeModel.add(new StickerModel(R.mipmap.ic_mask04, R.mipmap.ic_mask_big04));
            maskShapeModel.add(new StickerModel(R.mipmap.ic_mask05, R.mipmap.ic_mask_big05));
            maskShapeModel.add(new StickerModel(R.mipmap.ic_mask06, R.mipmap.ic_mask_big06));
            return maskShapeModel;
        }
    }

    /**
     * Static shortcuts let callers skip StickerModel.Companion.
     */
    public static final ArrayList<StickerModel> getStickerTypeModel() {
        return Companion.getStickerTypeModel();
    }

    public static final ArrayList<StickerModel> getStickerModel1() {
        return Companion.getStickerModel1();
    }

    public static final ArrayList<StickerModel> getStickerModel2() {
        return Companion.getStickerModel2();
    }

    public static final ArrayList<StickerModel> getStickerModel3() {
        return Companion.getStickerModel3();
    }

    public static final ArrayList<StickerModel> getStickerModel4() {
        return Companion.getStickerModel4();
    }

    public static final ArrayList<StickerModel> getMaskShapeModel() {
        return Companion.getMaskShapeModel();
    }
}
