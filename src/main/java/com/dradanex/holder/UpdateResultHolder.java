/*
 * Wraps one UpdateResult reference, kept as given, in an immutable object.
 */
package com.dradanex.holder;

import com.dradanex.upgrade.UpdateResult;

public final class UpdateResultHolder {
    public final UpdateResult result;

    public UpdateResultHolder(UpdateResult result) {
        this.result = result;
    }
}
