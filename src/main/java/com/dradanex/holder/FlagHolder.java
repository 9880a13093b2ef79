/*
 * Carries a single final boolean flag as one immutable object.
 */
package com.dradanex.holder;

public final class FlagHolder {
    public final boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
