/*
 * Gathers the records whose lljl column equals this row's id. Each getter runs a new LitePal query
 * on every call, stores the result in its field and returns it; id must be non-null or toString
 * throws.
 */
package com.zenreria.zdzq.entity;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class LlModel extends LitePalSupport {
    private List<Bizhi> picdata;
    public List<ClssifyModel> fldata;
    public List<Bizhizj> tjdata;
    public List<Bizhizj> zldata;
    public Long id;
    public String time;

    public List<ClssifyModel> getFldata() {
        fldata = LitePal.where("lljl = ? ", id.toString()).find(ClssifyModel.class);
        return fldata;
    }

    public Long getId() {
        return id;
    }

    public List<Bizhi> getPicdata() {
        picdata = LitePal.where("lljl =  ?", id.toString()).find(Bizhi.class);
        return picdata;
    }

    public String getTime() {
        return time;
    }

    public List<Bizhizj> getTjdata() {
        // Rows with type 1 or 2 go to tjdata; getZldata takes type 3.
        tjdata = LitePal.where("lljl = ? and (type=2 or type=1)", id.toString()).find(Bizhizj.class);
        return tjdata;
    }

    public List<Bizhizj> getZldata() {
        zldata = LitePal.where("lljl = ? and type=3", id.toString()).find(Bizhizj.class);
        return zldata;
    }
}
