/*
 * Stand-in for the LitePal ORM, which no registry serves: the base class of stored entities.
 */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Inserts the row and sets the entity's id; a row that already has an id is updated. */
    public boolean save() {
        // Real LitePal's save() catches failures and returns false; here SQLite and reflection
        // errors propagate as exceptions.
        return LitePal.save(this);
    }
}
