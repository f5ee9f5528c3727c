/*
 * Holds one LitePal-stored record with name, tags, picture and lljl fields, and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same ten fields in the same order, since parcel values carry no names.
 */
package com.zenreria.zdzq.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class ClssifyModel extends LitePalSupport implements Parcelable {
    public String name;
    public int type;
    public String type1;
    public String tags;
    public String picture;
    public int dynamic;
    public int parentid;
    public long lljl;
    public String time;
    public long id;

    public ClssifyModel(int pic, String name) {
        this.name = name;
        this.pic = pic;
    }

    public ClssifyModel(int dynamic, String name, long id) {
        this.name = name;
        this.id = id;
        this.dynamic = dynamic;
    }

    /**
     * LitePal keeps this out of the table, so pic lives only in memory and in parcels; of the
     * public constructors only the (int, String) one sets it.
     */
    @Column(ignore = true) public int pic;

    public ClssifyModel() {
    }

    protected ClssifyModel(Parcel in) {
        name = in.readString();
        type = in.readInt();
        type1 = in.readString();
        tags = in.readString();
        picture = in.readString();
        dynamic = in.readInt();
        parentid = in.readInt();
        lljl = in.readLong();
        id = in.readLong();
        pic = in.readInt();
    }

    public static final Creator<ClssifyModel> CREATOR = new Creator<ClssifyModel>() {
        @Override
        public ClssifyModel createFromParcel(Parcel in) {
            return new ClssifyModel(in);
        }

        @Override
        public ClssifyModel[] newArray(int size) {
            return new ClssifyModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // time is never written, so a copy rebuilt through CREATOR has a null time.
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(type1);
        dest.writeString(tags);
        dest.writeString(picture);
        dest.writeInt(dynamic);
        dest.writeInt(parentid);
        dest.writeLong(lljl);
        dest.writeLong(id);
        dest.writeInt(pic);
    }
}
