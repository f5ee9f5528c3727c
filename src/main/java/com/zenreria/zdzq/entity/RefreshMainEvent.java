/*
 * Declares no fields or methods, so only the type itself carries meaning.
 */
package com.zenreria.zdzq.entity;

public final class RefreshMainEvent {
}
