/*
 * Wraps one immutable string reference so it can be passed as an object.
 */
package com.dradanex.holder;

public final class TextHolder {
    public final String text;
    public TextHolder(String text) {
        this.text = text;
    }
}
