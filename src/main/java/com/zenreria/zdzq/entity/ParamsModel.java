/*
 * Holds ten layout settings (ratio, vertical and horizontal padding, padding percentage,
 * background, mask colour, frame and mask choices and their positions) and passes them between
 * components as a Parcelable. writeToParcel writes the fields in one fixed order and the Parcel
 * constructor reads them back in that order, so a new field must go in at the same place in both.
 */
package com.zenreria.zdzq.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParamsModel implements Parcelable {


    private String ratio = "1:1";
    private int paddingV;
    private int paddingH;
    private int paddingPercentage = 100;
    private String bg;
    /**
     * paddingPercentage starts at 100, and the five int fields from maskColor on start at -1; a
     * new instance written and read back keeps these values.
     */
    private int maskColor = -1;
    private int frame = -1;
    private int framePosition = -1;
    private int mask = -1;
    private int maskPosition = -1;

    public ParamsModel() {
    }

    public ParamsModel(Parcel parcel) {
        this();
        ratio = parcel.readString();
        // readString gives back null when null was written, so a ratio set to null through
        // setRatio returns from a parcel as 1:1, while a null bg stays null.
        if (ratio == null) {
            ratio = "1:1";
        }
        paddingV = parcel.readInt();
        paddingH = parcel.readInt();
        paddingPercentage = parcel.readInt();
        bg = parcel.readString();
        maskColor = parcel.readInt();
        frame = parcel.readInt();
        framePosition = parcel.readInt();
        mask = parcel.readInt();
        maskPosition = parcel.readInt();
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getMaskPosition() {
        return maskPosition;
    }

    public final void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public final int getFramePosition() {
        return framePosition;
    }

    public final void setFramePosition(int framePosition) {
        this.framePosition = framePosition;
    }

    public final int getPaddingPercentage() {
        return paddingPercentage;
    }

    public final void setPaddingPercentage(int paddingPercentage) {
        this.paddingPercentage = paddingPercentage;
    }

    public final int getMaskColor() {
        return maskColor;
    }

    public final void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public final int getMask() {
        return mask;
    }

    public final void setMask(int mask) {
        this.mask = mask;
    }

    public final String getRatio() {
        return ratio;
    }

    public final void setRatio( String ratio) {
        this.ratio = ratio;
    }


    public final int getPaddingV() {
        return paddingV;
    }

    public final void setPaddingV(int paddingV) {
        this.paddingV = paddingV;
    }



    public final int getPaddingH() {
        return paddingH;
    }

    public final void setPaddingH(int paddingH) {
        this.paddingH = paddingH;
    }



    public final String getBg() {
        return bg;
    }

    public final void setBg( String bg) {
        this.bg = bg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.ratio);
        parcel.writeInt(this.paddingV);
        parcel.writeInt(this.paddingH);
        parcel.writeInt(this.paddingPercentage);
        parcel.writeString(this.bg);
        parcel.writeInt(this.maskColor);
        parcel.writeInt(this.frame);
        parcel.writeInt(this.framePosition);
        parcel.writeInt(this.mask);
        parcel.writeInt(this.maskPosition);
    }

    /**
     * A nested class with a private constructor and one static instance that shares its name; that
     * instance is the public static CREATOR field.
     */
    public static final class CREATOR implements Parcelable.Creator<ParamsModel> {
        private CREATOR() {
        }

        @Override
        public ParamsModel createFromParcel(Parcel parcel) {
            return new ParamsModel(parcel);
        }

        @Override
        public ParamsModel[] newArray(int size) {
            return new ParamsModel[size];
        }
    }

    /**
     * Android finds the Creator through this static field named CREATOR.
     */
    public static final CREATOR CREATOR = new CREATOR();
}
