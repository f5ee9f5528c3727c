package com.zenreria.zdzq.entity;

import com.zenreria.zdzq.App;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class Bizhizj extends LitePalSupport {
    public Long id;
    public String name;
    public Long lljl;
    public int size;
    public int type;
    public String picpath;
    public String tags;
    public String time;
    public List<Bizhi> list;
    public int iscollect = 0;

    /**
     * Queries again on every call. name is matched as a substring of title, and at most size rows
     * come back.
     */
    public List<Bizhi> getList() {
        // When App.getInstance().excludesHistoryRows() is true, rows with a non-null llmodel_id are
        // left out as well; otherwise only title, dynamic and lljl filter.
        if (App.getInstance().excludesHistoryRows()) {
            return LitePal.where("  title like ?  and dynamic = 2 and lljl =0 and llmodel_id is null", "%" + name + "%")
                    .limit(size)
                    .find(Bizhi.class);
        } else {
            return LitePal.where("  title like ?  and dynamic = 2 and lljl =0 ", "%" + name + "%")
                    .limit(size)
                    .find(Bizhi.class);
        }
    }
}
