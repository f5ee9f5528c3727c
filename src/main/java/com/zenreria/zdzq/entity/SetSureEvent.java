package com.zenreria.zdzq.entity;

/**
 * Posted when the live wallpaper was set; holds no fields.
 */
public final class SetSureEvent {
}
