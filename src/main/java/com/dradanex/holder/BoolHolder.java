/*
 * Wraps one immutable boolean so it can be passed as an object.
 */
package com.dradanex.holder;

public final class BoolHolder {
    public final boolean flag;

    public BoolHolder(boolean flag) {
        this.flag = flag;
    }
}
