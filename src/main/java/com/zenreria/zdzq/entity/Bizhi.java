/*
 * Defines the wallpaper record that LitePal stores as a table row and that Android can pass
 * between screens as a Parcelable. The Parcel constructor reads the public fields in the same
 * fixed order that writeToParcel writes them, so the two lists must change together: a field added
 * to only one of them shifts every later value. CREATOR is what Android calls to rebuild the
 * object from a Parcel.
 */
package com.zenreria.zdzq.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * One wallpaper row. dynamic is 2 for a picture and 1 for a video; lljl is 0 for a catalogue row and
 * the LlModel id for a day's history copy. like is stored in the column like_lpcolumn.
 */
public class Bizhi extends LitePalSupport implements Parcelable {
    public long id;
    public String title;
    public String smallpicture;
    public String bigpicture;
    public String type1;
    public String type2;
    public int dynamic;
    public String tags;
    public String time;
    public long lljl;
    public int like;
    public int islike;
    public int collection;
    public int iscollection;
    public int downloadnum;
    public int isdownload;
    public int isset;

    /**
     * Leaves every field at its default, so strings start as null and numbers as zero.
     */
    public Bizhi() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Bizhi(Parcel in) {
        id = in.readLong();
        title = in.readString();
        smallpicture = in.readString();
        bigpicture = in.readString();
        type1 = in.readString();
        type2 = in.readString();
        dynamic = in.readInt();
        tags = in.readString();
        time = in.readString();
        lljl = in.readLong();
        like = in.readInt();
        islike = in.readInt();
        collection = in.readInt();
        iscollection = in.readInt();
        downloadnum = in.readInt();
        isdownload = in.readInt();
        isset = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild one object from a Parcel; newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<Bizhi> CREATOR = new Creator<Bizhi>() {
        @Override
        public Bizhi createFromParcel(Parcel in) {
            return new Bizhi(in);
        }

        @Override
        public Bizhi[] newArray(int size) {
            return new Bizhi[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(smallpicture);
        dest.writeString(bigpicture);
        dest.writeString(type1);
        dest.writeString(type2);
        dest.writeInt(dynamic);
        dest.writeString(tags);
        dest.writeString(time);
        dest.writeLong(lljl);
        dest.writeInt(like);
        dest.writeInt(islike);
        dest.writeInt(collection);
        dest.writeInt(iscollection);
        dest.writeInt(downloadnum);
        dest.writeInt(isdownload);
        dest.writeInt(isset);
    }
}
