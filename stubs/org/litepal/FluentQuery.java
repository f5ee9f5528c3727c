/*
 * Stand-in for the LitePal ORM, which no registry serves: a query built by LitePal.where().
 */
package org.litepal;

import java.util.List;

public class FluentQuery {
    private final String where;
    private final String[] args;
    private int limit = -1;
    private int offset = 0;

    FluentQuery(String where, String[] args) {
        this.where = where;
        this.args = args;
    }

    public FluentQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    public FluentQuery offset(int offset) {
        this.offset = offset;
        return this;
    }

    public <T> List<T> find(Class<T> type) {
        return LitePal.find(type, where, args, limit, offset);
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> type) {
        List<T> rows = LitePal.find(type, where, args, 1, offset);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
