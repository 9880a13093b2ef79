/*
 * Carries a single final enabled state as one immutable object.
 */
package com.dradanex.holder;

public final class ToggleHolder {
    public final boolean enabled;
    public ToggleHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
