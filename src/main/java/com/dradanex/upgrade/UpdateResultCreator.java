/*
 * Rebuilds an UpdateResult from a Parcel through its Parcel constructor, which lets the result
 * travel as an intent extra.
 */
package com.dradanex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

final class UpdateResultCreator implements Parcelable.Creator {
    UpdateResultCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new UpdateResult(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UpdateResult[size];
    }
}
