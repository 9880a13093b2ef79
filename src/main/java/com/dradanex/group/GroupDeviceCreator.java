/*
 * Rebuilds GroupDevice objects from a Parcel and makes correctly typed GroupDevice arrays for
 * GroupDevice.CREATOR.
 */
package com.dradanex.group;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupDeviceCreator implements Parcelable.Creator {
    final public Object createFromParcel(Parcel p1) {
        return new GroupDevice(p1);
    }

    final public Object[] newArray(int p1) {
        return new GroupDevice[p1];
    }
}
