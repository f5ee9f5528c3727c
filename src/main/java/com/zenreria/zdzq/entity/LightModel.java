/*
 * Builds lists of resource-id triples looked up by name at runtime, each LightModel holding a
 * small icon, a checked icon and a big resource. The static getters forward to the Companion
 * singleton, which builds a new list on every call rather than caching one.
 */
package com.zenreria.zdzq.entity;

import com.zenreria.zdzq.App;

import java.util.ArrayList;

public final class LightModel {

    private final int icon;
    private final int checkIcon;
    private final int bigIcon;

    public LightModel(int icon, int checkIcon, int bigIcon) {
        this.icon = icon;
        this.checkIcon = checkIcon;
        this.bigIcon = bigIcon;
    }

    public final int getIcon() {
        return icon;
    }

    public final int getCheckIcon() {
        return checkIcon;
    }

    public final int getBigIcon() {
        return bigIcon;
    }

    public static final class Companion {

        public final ArrayList<LightModel> getFrameModel() {
            ArrayList<LightModel> frameModel = new ArrayList<>();
            // Numbers 1 to 25 with 14 skipped give 24 entries; %02d pads single digits, so i = 7
            // yields the suffix 07.
            for (int i = 1; i < 26; i++) {
                if (i == 14) continue;
                // getIdentifier returns 0 when no resource of that name and type exists, so a
                // missing image yields a zero id rather than an exception.
                int icon = App.getInstance().getResources().getIdentifier(String.format("wxxkxiao%02d", i), "mipmap", App.getInstance().getPackageName());
                int checkIcon = App.getInstance().getResources().getIdentifier(String.format("xzxkxiao%02d", i), "mipmap", App.getInstance().getPackageName());
                // Unlike the light list, the big image here is looked up among raw resources, not
                // mipmaps.
                int bigIcon = App.getInstance().getResources().getIdentifier(String.format("xkda%02d", i), "raw", App.getInstance().getPackageName());
                frameModel.add(new LightModel(icon, checkIcon, bigIcon));
            }
            return frameModel;
        }

        public final ArrayList<LightModel> getLightModel() {
            ArrayList<LightModel> lightModel = new ArrayList<>();
            // Numbers 1 to 17 give 17 entries; the checked icon reuses the small icon's name with
            // _1 appended, so i = 3 ends in 03_1.
            for (int i = 1; i < 18; i++) {
                int icon = App.getInstance().getResources().getIdentifier(String.format("gsxiao%02d", i), "mipmap", App.getInstance().getPackageName());
                int checkIcon = App.getInstance().getResources().getIdentifier(String.format("gsxiao%02d" + "_1", i), "mipmap", App.getInstance().getPackageName());
                int bigIcon = App.getInstance().getResources().getIdentifier(String.format("gsda%02d", i), "mipmap", App.getInstance().getPackageName());
                lightModel.add(new LightModel(icon, checkIcon, bigIcon));
            }
            return lightModel;
        }

        private Companion() {
        }

    }

    public final static Companion Companion = new Companion();

    public static final ArrayList<LightModel> getFrameModel() {
        return Companion.getFrameModel();
    }

    public static final ArrayList<LightModel> getLightModel() {
        return Companion.getLightModel();
    }
}
