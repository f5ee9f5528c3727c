/*
 * An immutable message that names the list, the position in it and the Bizhi that replaces the
 * entry there; all four fields are set once, in the constructor.
 */
package com.zenreria.zdzq.entity;

/**
 * Posted after a wallpaper row changed: the list of (name, type) replaces the row at pos with model.
 */
public final class RefshEvent {
    public final String name;
    public final String type;
    public final int pos;
    public final Bizhi model;

    public RefshEvent(String name, String type, int pos, Bizhi model) {
        this.name = name;
        this.type = type;
        this.pos = pos;
        this.model = model;
    }
}
